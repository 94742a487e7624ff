/*
 * Searches the server for organizations page by page and shows the results in a pull-to-refresh
 * list. onCreate reads the search name, the stored location and the preference values, builds the
 * list, then requests page 1. Each successful response is parsed into baseModel, appended to
 * teacherList and advances page. Pulling down clears the list and starts again from page 1, while
 * pulling up asks for the next page until page passes baseModel.totalPage. Tapping a row opens the
 * organization's detail screen, or the login screen when no user id is stored.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.LocationModel;
import com.lorretix.organization.model.OrgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity extends BaseActivity{


	/**
	 * Request code that onActivityResult checks before it reloads.
	 */
	private static final int REQUSET = 0;
	private TextView user_name;
	private ImageView btn_back;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private NeiborAdapter newproductAdapter;
	/**
	 * Backing list that the adapter reads directly; it keeps growing across pages and is emptied
	 * only by pull-down and onActivityResult.
	 */
	List<OrgModel> teacherList = new ArrayList<OrgModel>();
	/**
	 * Replaced by every successful response, so totalPage always reflects the most recent reply.
	 */
	private ListBaseModel<OrgModel> baseModel = new ListBaseModel<OrgModel>();
	private String uid,token;
	private String area_id;
	private int pageSize  = 10;
	/**
	 * Next page to request: it starts at 1 and goes up only after a successful response, so after
	 * page 1 loads it holds 2.
	 */
	private int page = 1;
	private Context context;
	private String name,cat_id;
	private LocationModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_org_list);
		context = this;
		name = getIntent().getStringExtra("name");
		// May be null, in which case loadInfo sends no lng/lat.
		model = DemoApplication.getInstance().getLocationModel();
		// Order matters: init must fill area_id before loadInfo sends it, and initViews must
		// create the adapter before the response handler calls notifyDataSetChanged on it.
		init();
		initViews();
		initEvents();
		loadInfo();
	}
	private void initEvents() {
		btn_back.setOnClickListener(onClickListener);
	}
	public void init(){
		// Missing values default to empty strings, and an empty area_id is still sent as the
		// "area" parameter.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		area_id = ApplicationEnvironment.getInstance().getPreferences().getString("area_id", "");
	}
	private void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_search_org_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is emptied and the adapter told before the reload, so old rows are not
				// shown beside the new page 1.
				teacherList.clear();
				newproductAdapter.notifyDataSetChanged();
				page = 1;
				loadInfo();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after page 1 of a single-page result, page is 2 and totalPage is 1, so
				// no request is made and the toast is shown instead.
				if(page>baseModel.totalPage){
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					// onRefreshComplete is still needed here, or the list would stay in its
					// refreshing state; it runs one second later through postDelayed.
					mPullRefreshListView.postDelayed(new Runnable() {
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}

					}, 1000);
					return;
				}else{
					loadInfo();
				}

			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

			}
		});

		// Toggles the mode: if it is currently BOTH it becomes PULL_FROM_START, otherwise it
		// becomes BOTH.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		newproductAdapter = new NeiborAdapter(context);
		listview.setAdapter(newproductAdapter);
	}
	private void loadInfo(){
		// TreeMap iterates its keys in sorted order (area, lat, lng, name, page, pageSize).
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("area", area_id);

		map.put("page", page);
		// The name filter is added only when it is non-empty, so a null or empty name searches
		// without it.
		if(name!=null && name.length()!=0){
			map.put("name", name);
		}
		if(model!=null){
			map.put("lng", model.lng);
			map.put("lat", model.lat);
		}
		map.put("pageSize", pageSize);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		// Request envelope: the endpoint path goes under methodName and the parameter map under
		// paramName.
		mapend.put("methodName", "api/stu2/org/search2");
		mapend.put("paramName", map);
		LKHttpRequest req = new LKHttpRequest(mapend, getInfoHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req)
		.executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	private LKAsyncHttpResponseHandler getInfoHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object o) {
				// Expects a JSON string with "code" and "msg"; getString throws JSONException when
				// either is missing, and that exception is only printed.
				String json = (String) o;
				Log.i("json",json);
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);

					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Only code "0" carries data under "rs"; any other code shows msg and ends the
					// refresh without changing page, so the next pull asks for the same page
					// again.
					if (code.equals("0")) {
						JSONObject josn = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// The TypeToken keeps the generic OrgModel element type, so list holds
						// OrgModel objects and not plain maps.
						baseModel = gson.fromJson(josn.toString(), new TypeToken<ListBaseModel<OrgModel>>() {

						}.getType());
						teacherList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						// Advanced only after the rows are appended, so page always names the page
						// that has not been loaded yet.
						page++;
					}else if(code.equals("1")){
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Reads the outer teacherList on each call, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class NeiborAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;

		public NeiborAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return teacherList.size();
		}

		@Override
		public Object getItem(int location) {
			return teacherList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			// A new row inflates its views once and keeps them in the tag; a recycled row gets
			// them back from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_list_item, null);
				views = new AdapterViews();
				views.org_name = (TextView) convertView.findViewById(R.id.org_name);
				views.teacher_num = (TextView) convertView.findViewById(R.id.teacher_num);
				views.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
				views.org_addr = (TextView) convertView.findViewById(R.id.org_addr);
				views.distance = (TextView) convertView.findViewById(R.id.distance);
				views.org_image = (ImageView) convertView.findViewById(R.id.org_image);
				views.org_star = (ImageView) convertView.findViewById(R.id.org_star);
				convertView.setTag(views);
			}else {
				views = (AdapterViews) convertView.getTag();
			}
			final OrgModel orgModel = teacherList.get(position);
			views.org_name.setText(orgModel.name);
			views.teacher_num.setText("师资力量("+orgModel.tch_num+"人)");
			views.comment_num.setText("评论("+orgModel.comments_num+"条)");
			views.org_addr.setText(orgModel.detail_addr);
			views.distance.setText(orgModel.distance);
			String rate = orgModel.stars;

			// The star image level is the rating rounded to the nearest whole number: "3.6"
			// becomes 4, and null or empty becomes 0. A non-numeric value makes Float.parseFloat
			// throw.
			views.org_star.setImageLevel(rate == null || rate.length() == 0 ? 0 : Math.round(Float.parseFloat(rate)));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The user id is read again at click time, so a login made after the row was
					// bound is taken into account.
					uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
					if(uid.length()==0){
						Intent intent = new Intent(context, NewLoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, OrgDetailActivityFragment.class);
						// The detail screen gets the organization id as the "id" extra.
						intent.putExtra("id", orgModel.id);
						startActivity(intent);
					}
				}
			});

			// The app icon serves as the placeholder while loading, for an empty URI and on
			// failure; images are cached both in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_tubiao)        //导入时显示的图片
			.showImageForEmptyUri(R.drawable.app_tubiao)            //错误地址时显示的图片
			.showImageOnFail(R.drawable.app_tubiao)                    //加载失败时显示的图片
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)//rgb565比argb8888要减少一半的内存开销
			.build();

			// The logo URL loads into the row's image view asynchronously, with no listener.
			ImageLoader.getInstance().displayImage(orgModel.logo,   views.org_image, options, null);
			return convertView;
		}
		public class AdapterViews {
			public TextView org_name;
			public TextView teacher_num;
			public TextView comment_num;
			public TextView org_addr;
			public TextView distance;
			public ImageView org_image;
			public ImageView org_star;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on REQUSET with RESULT_OK: it clears the rows and reloads from page 1. name
		// ends up as "", so the reload sends no name filter.
		if(requestCode==REQUSET && resultCode==RESULT_OK){
			name = data.getStringExtra("result");
			teacherList.clear();
			name = "";
			page = 1;
			loadInfo();
		}
	}
	private  View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Closes this screen and returns to the previous one.
				finish();
				break;

			default:
				break;
			}
		}
	};
}
