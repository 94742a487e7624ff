/*
 * Fragment that lists companies fetched page by page from the server, with filter buttons above
 * the list. onCreateView inflates the root, then onActivityCreated builds two MenuHelper
 * dropdowns, a city popup and the pull-to-refresh list, and issues the first request. refreshPData
 * sends a query built from address and pageNo, and the handler from getPHandler clears or extends
 * products and redraws the list through NewProductAdapter. Picking a city or pulling from the top
 * resets pageNo to 1 so the next answer replaces the rows, while a bottom pull keeps pageNo so the
 * answer is appended. The category button opens CategoryActivity and only toasts the id it
 * returns.
 */
package com.lorretix.organization.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.CategoryActivity;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.City;
import com.lorretix.organization.model.Company;
import com.lorretix.organization.model.ItemModel;
import com.lorretix.organization.util.OnMenuClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProjectList extends Fragment implements OnMenuClick,
		View.OnClickListener {

	private MenuHelper mMenuHelper;
	private MenuHelper mMenuHelper2;
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private NewProductAdapter newproductAdapter;
	private ListView listview;
	private List<Company> products = new ArrayList<Company>();
	private String categoryFirstID = "empty";
	private String categorySecondID = "empty";
	private String likeStr = "empty";
	/**
	 * Area code sent as address in each query; replaced by the cityCode of the city picked in the
	 * area popup.
	 */
	private String address = "110101";
	private String orderStr = "empty";
	private String conditionStr = "empty";
	/**
	 * Page the next request asks for: it starts at 1, goes back to 1 on a top pull or a city pick,
	 * and rises by one after each successful answer.
	 */
	private int pageNo = 1;
	private PopupWindow popupWindowArea;
	private ArrayList<ItemModel> itemlist = new ArrayList<ItemModel>();
	private ArrayList<ItemModel> itemlist2 = new ArrayList<ItemModel>();
	private TextView SpinnerMorenType;
	private TextView SpinnerAreaType;
	private TextView SpinnersaixuanType;
	private TextView SpinnerCategoryType;
	private CityListPopupWindow cityListView;
	private TextView categoryTextView;
	/**
	 * Request code that lets onActivityResult tell the category pick apart from other results.
	 */
	private static final int CATEGORY_REQUEST=121;
	DisplayImageOptions options;

	/**
	 * Dropdown entries keyed by Company field names, with the shown labels as values. Because this
	 * is a HashMap, iteration does not follow the put order, so the menu rows come out in hash
	 * order.
	 */
	Map<String, String> map = new HashMap<String, String>() {
		{
			put("companyMargin", "保证金");
			put("companyBid", "中标");
			put("companyComment", "好评率");
		}
	};
	/**
	 * Entries for the second dropdown, built the same way.
	 */
	Map<String, String> map2 = new HashMap<String, String>() {
		{
			put("companyMargin", "10万以上");
			put("companyBid", "中标10条以上");
		}
	};
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the toasts, adapters and popups built later.
		mContext = this.getActivity();
		// Inflated without a parent and kept, because the child views are looked up in
		// onActivityCreated rather than here.
		mRootView = View.inflate(getActivity(), R.layout.activity_project_list,
				null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading, empty-URI and failure images all use the launcher icon; bitmaps are cached in
		// memory, EXIF data is taken into account and corners are rounded with radius 3.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.considerExifParams(true)

				.displayer(new RoundedBitmapDisplayer(3))
				.build();
		// The key and label of each entry become one ItemModel row for the first dropdown.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			ItemModel model = new ItemModel(entry.getKey(), entry.getValue());
			itemlist.add(model);
		}
		for (Map.Entry<String, String> entry : map2.entrySet()) {
			ItemModel model = new ItemModel(entry.getKey(), entry.getValue());
			itemlist2.add(model);
		}
		// categoryTextView and SpinnerCategoryType refer to the same view.
		categoryTextView=(TextView) mRootView.findViewById(R.id.SpinnerCategoryType);
		
		SpinnerMorenType = (TextView) mRootView
				.findViewById(R.id.SpinnerMorenType);
		SpinnerAreaType = (TextView) mRootView
				.findViewById(R.id.SpinnerAreaType);
		SpinnersaixuanType = (TextView) mRootView
				.findViewById(R.id.SpinnersaixuanType);
		SpinnerCategoryType = (TextView) mRootView
				.findViewById(R.id.SpinnerCategoryType);
		
		// clickListener is a field initializer, so it is already set when the city popup receives
		// it here.
		cityListView = new CityListPopupWindow(mContext, clickListener);

		SpinnerMorenType.setOnClickListener(ProjectList.this);
		SpinnerAreaType.setOnClickListener(ProjectList.this);
		SpinnersaixuanType.setOnClickListener(ProjectList.this);
		SpinnerCategoryType.setOnClickListener(ProjectList.this);
		// Picks from this menu go to this fragment's onPopupMenuClick, which is empty, so a pick
		// only closes the menu. Neither menu gets a dismiss listener.
		mMenuHelper = new MenuHelper(mContext, SpinnerMorenType, this,
				itemlist, null);
		// Picks from the second menu only show the item's name in a toast.
		mMenuHelper2 = new MenuHelper(mContext, SpinnersaixuanType,
				new OnMenuClick() {
					@Override
					public void onPopupMenuClick(ItemModel itemModel) {
						Toast.makeText(mContext, itemModel.name,
								Toast.LENGTH_SHORT).show();
					}
				}, itemlist2, null);

		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_refresh_listll);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header or footer with the current date and time in
						// abbreviated form.
						String label = DateUtils.formatDateTime(mContext,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// isHeaderShown means a pull from the top, which reloads the first page; a pull
						// from the bottom loads the next page.
						if (refreshView.isHeaderShown()) {
							Toast.makeText(mContext, "下拉更新",Toast.LENGTH_SHORT).show();
							pageNo = 1;
							refreshPData();

						} else {
							Toast.makeText(mContext, "上拉获取更多", Toast.LENGTH_SHORT).show();
							// pageNo still holds the value the last successful answer left, so
							// this asks for the following page.
							refreshPData();
						}
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});
		// Flips the mode set by the layout: BOTH becomes pull-from-start only, and any other mode
		// becomes BOTH, which is the mode that allows the bottom pull used for paging.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
				: PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();

		// The adapter reads products directly, so the handler only has to change that list and
		// notify.
		newproductAdapter = new NewProductAdapter(mContext);
		listview.setAdapter(newproductAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});

		// First load, with pageNo 1 and the default address.
		refreshPData();

	}

	/**
	 * The body carries methodName, the endpoint path, and paramName, the query map. The area
	 * (address) and pageNo come from their fields; the other parameters are literals.
	 */
	private void refreshPData() {

		// This local map hides the field of the same name inside this method; its keys are the
		// server's query names.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryFirstID", "001");
		map.put("categorySecondID", "001001");
		map.put("likeStr", "00");
		map.put("address", address);
		map.put("orderStr", "companyMargin");
		map.put("conditionStr", "");
		map.put("pageNo", String.valueOf(pageNo));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "company/getCompany.do");

		params.put("paramName", map);

		// The handler from getPHandler receives the answer; the queue's done callback adds nothing
		// of its own.
		LKHttpRequest request = new LKHttpRequest(params, getPHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(request).executeQueue(null, new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();

					}
				});

	}

	/**
	 * obj is cast to String. A "code" of "1" means success; any other code shows the server's
	 * "msg". JSON or parse exceptions are only printed. Every answer ends the refresh.
	 */
	private LKAsyncHttpResponseHandler getPHandler() {

		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				System.out.println(json);
				try {

					JSONObject jobj = new JSONObject(json);
					if (jobj.getString("code").equals("1")) {

						JSONArray jsonArray = jobj.getJSONArray("companyList");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// The first page replaces the rows and a later page is added after them;
						// notifyDataSetChanged is what shows the new rows.
						if (pageNo == 1) {
							products.clear();
						}
						// The anonymous TypeToken carries the generic type ArrayList<Company> so
						// Gson builds Company objects. Example: with pageNo 1 the list is cleared
						// and filled, then pageNo becomes 2; a bottom pull asks for page 2, its
						// rows are appended, and pageNo becomes 3.
						products.addAll(gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<Company>>() {}.getType()));
						pageNo++;
						newproductAdapter.notifyDataSetChanged();
						// Hides the refresh indicator.
						mPullRefreshListView.onRefreshComplete();
					} else {
						// Rows and pageNo stay as they were, so the next pull asks for the same
						// page again.
						Toast.makeText(mContext, jobj.getString("msg"),Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}

				} catch (Exception e) {
					e.printStackTrace();
					mPullRefreshListView.onRefreshComplete();
				}

			}
		};
	}

	@Override
	public void onPopupMenuClick(ItemModel itemModel) {

	}

	@Override
	public void onClick(View v) {
		// Each filter button has its own branch; any other id is ignored.
		switch (v.getId()) {
		case R.id.SpinnerMorenType:
			if (mMenuHelper != null) {
				mMenuHelper.showMenu();
			}
			break;

		case R.id.SpinnersaixuanType:
			if (mMenuHelper2 != null) {
				mMenuHelper2.showMenu();
			}
			break;

		case R.id.SpinnerAreaType:
			// Built on the first tap and reused afterwards; unlike the MenuHelper menus, every tap
			// shows it rather than toggling it.
			if (popupWindowArea == null) {
				popupWindowArea = popupWindowArea(v);
			}
			popupWindowArea.showAsDropDown(v, 0, 0);
			break;

		case R.id.SpinnerCategoryType:
			Intent intent=new Intent(mContext,CategoryActivity.class);
			// Started from the fragment rather than the activity, so the result comes back to this
			// fragment's onActivityResult with CATEGORY_REQUEST.
			this.startActivityForResult(intent, CATEGORY_REQUEST);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CATEGORY_REQUEST:
			// The extra is read only for an OK result, and the id is then just shown in a toast.
			if(resultCode==Activity.RESULT_OK){
				String category_secondeid=data.getStringExtra("category_second_id");
				Toast.makeText(mContext, category_secondeid, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	};

	/**
	 * Runs from a row in the area popup, so popupWindowArea has already been built. It closes the
	 * popup, shows the city on the area button and reloads the first page in that city.
	 */
	public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows of the city popup's list are City objects.
			City city = (City) parent.getAdapter().getItem(position);
			address = city.cityCode;
			SpinnerAreaType.setText(city.cityName);
			pageNo = 1;
			popupWindowArea.dismiss();
			refreshPData();
		}
	};


	public PopupWindow popupWindowArea(View v) {
		// Focusable so the window takes input while open; the width is a fixed 200 pixels and the
		// height follows the city list.
		PopupWindow popupWindow = new PopupWindow(mContext);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(200);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(cityListView);
		return popupWindow;
	}

	/**
	 * Adapter over products; getItemId returns the position itself.
	 */
	class NewProductAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public NewProductAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int location) {
			return products.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Same holder pattern as the menu rows: the lookups happen only when a row is first
			// inflated.
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.company_listview_item, null);
				views = new AdapterViews();
				views.company_name = (TextView) convertView.findViewById(R.id.company_name_id);
				views.jingyingfanwei = (TextView) convertView.findViewById(R.id.jingyingfanweiid);
				views.baozhengjin = (TextView) convertView.findViewById(R.id.baozhengjinid);
				views.haopinglv = (TextView) convertView.findViewById(R.id.haopinglvid);
				views.zhongbiao = (TextView) convertView.findViewById(R.id.zhongbiaoid);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			Company company = products.get(position);
			views.company_name.setText(company.companyName);
			views.jingyingfanwei.setText(company.companyCategory);
			// Each figure is appended to a fixed label by string concatenation, so a null value
			// shows as the text null.
			views.baozhengjin.setText("保证金" + company.companyMargin);
			views.haopinglv.setText("评价" + company.companyComment);
			views.zhongbiao.setText("中标" + company.companyBid);
			return convertView;
		}

		public class AdapterViews {
			public TextView company_name;
			public TextView jingyingfanwei;
			public TextView baozhengjin;
			public TextView haopinglv;
			public TextView zhongbiao;
		}
	}
}
