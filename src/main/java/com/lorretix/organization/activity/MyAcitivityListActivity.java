/*
 * Shows the current user's activities in a one-column pull-to-refresh grid, loaded one page at a
 * time from the server. onCreate reads uid and token from preferences, builds the views, then
 * calls loadInfo, which signs the parameters and queues a request. The response handler parses the
 * "rs" object into baseModel, appends its list to acitivityList, which the inner adapter reads
 * directly, and advances page. Pulling from the top clears the list and restarts at page 1, while
 * pulling from the bottom asks for the next page until page passes baseModel.totalPage. Tapping a
 * row opens the detail screen, or the login screen when there is no uid.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ActivityModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAcitivityListActivity extends BaseActivity{

	private ImageView btn_back;
	private TextView user_name;
	private Context context;
	private GridView listview;
	private String uid;
	private String token;
	private String area_id;
	private NewProductAdapter newproductAdapter;
	/**
	 * Shared by the adapter and the response handler; each successful page is appended here, and
	 * only a pull from the top clears it.
	 */
	List<ActivityModel> acitivityList = new ArrayList<ActivityModel>();

	private PullToRefreshGridView mPullRefreshListView;
	/**
	 * Replaced by each successful response; its totalPage decides whether a pull from the bottom
	 * sends another request.
	 */
	private ListBaseModel<ActivityModel> baseModel = new ListBaseModel<ActivityModel>();
	private ImageView nodate;

	private int pagesize = 10;
	/**
	 * One-based number of the next page to request, advanced only after a successful response.
	 * After pages 1 and 2 have loaded it holds 3.
	 */
	private int page = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity_list);

		context = this;

		// init must run before loadInfo because the request carries uid and token. initViews must
		// also run first, since the handler uses newproductAdapter and mPullRefreshListView.
		init();
		initViews();
		initEvents();
		loadInfo();
	}

	public void initDate(){
		for (int i = 0; i < 10; i++) {
			ActivityModel model = new ActivityModel();
			model.address = "asdfa";
			acitivityList.add(model);
		}
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	private void initViews() {

		nodate = (ImageView) findViewById(R.id.nodate);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAcitivityListActivity.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.refresh_activity_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The label is the current date and time in abbreviated form, shown as the
						// last-updated text of the pull header.
						String label = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A header pull is a full reload. The list is cleared and the adapter
						// notified before page is reset, so the page-1 reply is appended to an
						// empty list instead of duplicating rows.
						if (refreshView.isHeaderShown()) {
							acitivityList.clear();
							newproductAdapter.notifyDataSetChanged();
							page = 1;
							loadInfo();
						} else if (page > baseModel.totalPage) {
							Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
							mPullRefreshListView.onRefreshComplete();
						} else {
							loadInfo();
						}
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		// Toggles the mode: BOTH becomes pull-from-start only, and any other mode becomes BOTH,
		// which allows the footer pull that loads further pages.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
				: PullToRefreshBase.Mode.BOTH);

		// The pull-to-refresh wrapper owns this GridView; one column makes it behave as a list.
		listview = mPullRefreshListView.getRefreshableView();

		listview.setNumColumns(1);
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ActivityModel model = (ActivityModel) parent.getAdapter().getItem(position);
				// An empty uid means no logged-in user, so the login page opens instead of the
				// detail. onResume rereads uid and token, so a login made there applies when the user
				// comes back.
				if (uid.length() == 0) {
					Intent intent = new Intent(context,
							NewLoginActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context,
							ActivityDetail.class);
					intent.putExtra("model", model);
					startActivity(intent);
				}

			}
		});
	}

	private void initEvents() {

	}

	/**
	 * Reads the outer acitivityList directly instead of keeping its own copy, so every change to
	 * that list must be followed by notifyDataSetChanged.
	 */
	class NewProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return acitivityList.size();
		}

		@Override
		public Object getItem(int location) {
			return acitivityList.get(location);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdapterViews adapterViews;
			// Inflates a row only when there is no recycled view, and keeps its child views in the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_list_item_update, null);
				adapterViews = new AdapterViews();
				adapterViews.kanid = (TextView) convertView.findViewById(R.id.kanid);
				adapterViews.activity_nameid = (TextView) convertView.findViewById(R.id.sho_name);
				adapterViews.shareid = (TextView) convertView.findViewById(R.id.share);
				adapterViews.info_image = (ImageView) convertView
						.findViewById(R.id.a_show_image);
				convertView.setTag(adapterViews);
			} else {
				adapterViews = (AdapterViews) convertView.getTag();
			}
			ActivityModel activityModel = acitivityList.get(position);
			if (activityModel != null) {
				adapterViews.activity_nameid.setText(activityModel.act_name);
				adapterViews.kanid.setText(activityModel.view_counts);
				adapterViews.shareid.setText(activityModel.share_counts);
			}
			// Gives the image a 16:9 box as wide as the screen. A 1080 px wide screen gives 1080 /
			// 1.777… = 607.5, which is cut to 607. The cast requires the image's parent in the row
			// layout to be a LinearLayout.
			double height = ((double) getScreenPixel().widthPixels / (16 / 9.0));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adapterViews.info_image
					.getLayoutParams();
			params.height = (int) height;
			adapterViews.info_image.setLayoutParams(params);
			// Loads pic asynchronously with rounded corners of radius 3 and memory caching. The
			// app icon fills the slot while loading, on failure and for an empty URI.
			ImageLoader.getInstance().displayImage(
					activityModel.pic,
					adapterViews.info_image,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.cacheInMemory(true).considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(3)).build(),
					null);
			return convertView;
		}

		public class AdapterViews {
			public ImageView info_image;
			public TextView activity_nameid;
			public TextView kanid;
			public TextView shareid;
		}
	}

	private void loadInfo() {
		// TreeMap keeps the keys sorted, so the signature is computed over the parameters in key
		// order. sign is added only afterwards, so it is not part of its own input.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Unix time in whole seconds, sent as a string.
		map.put("timestamp",
				System.currentTimeMillis()/1000 + "");
		map.put("uid", uid);
		map.put("page", page);
		map.put("pageSize", pagesize);
		map.put("token", token);
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		// The outer map carries the endpoint path and the signed parameter map to LKHttpRequest.
		mapend.put("methodName", "api/stu2/user/my_activity");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getInfoHandler());
		new LKHttpRequestQueue()
				.addHttpRequest(req1)
				.executeQueue("请求中",
						new LKHttpRequestQueueDone() {

							@Override
							public void onComplete() {

								super.onComplete();
							}
						});
	}

	private LKAsyncHttpResponseHandler getInfoHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject object = new JSONObject(json);
					String code = object.getString("code");
					// Only code "0" counts as success. Any other code shows the server's msg and
					// leaves page unchanged, so the next pull asks for the same page again.
					if (code.equals("0")) {
						JSONObject jsonObject = object.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						baseModel = gson.fromJson(
								jsonObject.toString(),
								new TypeToken<ListBaseModel<ActivityModel>>() {}
										.getType());
						// Appends rather than replaces, so the grid grows page by page.
						acitivityList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page ++;
						// The empty-state image is shown only when no row has arrived over all
						// loaded pages.
						if (acitivityList.size()==0) {
							nodate.setVisibility(View.VISIBLE);
						}else{
							nodate.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {

					// A malformed reply is only logged. The list, page and baseModel stay as they
					// were.
					e.printStackTrace();
				}
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the stored credentials are refreshed here; the list is not reloaded, so the new
		// values apply from the next loadInfo call.
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

}
