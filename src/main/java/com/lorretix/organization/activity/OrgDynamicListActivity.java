/*
 * Shows an organization's dynamics, for the org id passed as the intent extra "id", as a paged
 * pull-to-refresh list. loadInfo requests the page held in page. Its handler appends the returned
 * items to acitivityList, refreshes the adapter, ends the refresh indicator and advances page.
 * Pulling down clears the list and restarts at page 1. Pulling up loads the next page unless page
 * has passed totalPage from the last response. Tapping a row opens DynamicDetailActivity with that
 * row's model.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.DynamicModel;
import com.lorretix.organization.model.ListBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgDynamicListActivity extends BaseActivity {
	private Context context;
	private ImageView btn_back;
	private String id;
	private String uid;
	private String token;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private NewProductAdapter newproductAdapter;
	/**
	 * Backing list for the adapter. It grows only by appended pages and is emptied only on
	 * pull-down.
	 */
	List<DynamicModel> acitivityList = new ArrayList<DynamicModel>();
	/**
	 * Replaced by each successful response. The pull-up check reads its totalPage.
	 */
	private ListBaseModel<DynamicModel> baseModel = new ListBaseModel<DynamicModel>();

	private int pageSize = 10;
	/**
	 * The next page to request, counting from 1, and raised only after a successful load. For
	 * example, with totalPage 2 the first load leaves page at 2 and a pull-up loads page 2. Page
	 * then becomes 3, so the next pull-up shows the last-page toast.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_dynamic_list);
		context = this;
		id = getIntent().getStringExtra("id");
		init();
		initViews();
		initEvents();
		// Runs after initViews because the response handler uses the adapter and the refresh view.
		loadInfo();
	}

	private void initEvents() {
		btn_back.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}

		}
	};
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	private void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_dynamic_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Rows are cleared and the adapter notified before the request goes out, so stale
				// rows vanish at once and page 1 rebuilds the list from empty.
				acitivityList.clear();
				newproductAdapter.notifyDataSetChanged();
				page = 1;
				loadInfo();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (page > baseModel.totalPage) {
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					// No request runs on this path, so the refresh indicator is closed here, after
					// 1000 ms.
					mPullRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);

				} else {
					loadInfo();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}

				});
		// Toggles the layout's starting mode: BOTH becomes PULL_FROM_START, and any other mode
		// becomes BOTH.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DynamicModel model = (DynamicModel) parent.getAdapter().getItem(position);
				
				Intent intent = new Intent(context,DynamicDetailActivity.class);
				intent.putExtra("model", model);
				startActivity(intent);
			}
		});
	}

	class NewProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return acitivityList.size();
		}

		@Override
		public Object getItem(int position) {
			return acitivityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews holderViews;
			// View holder pattern: a row's child views are looked up once when it is inflated,
			// stored in its tag and reused whenever the row is recycled.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.org_dynamic_list_item, null);
				holderViews = new AdapterViews();
				holderViews.org_teacher_name = (TextView) convertView.findViewById(R.id.org_dynamic_name);
				holderViews.content = (TextView) convertView.findViewById(R.id.content);
				holderViews.teacher_image = (ImageView) convertView
						.findViewById(R.id.dynamic_image);
				convertView.setTag(holderViews);
			} else {
				holderViews = (AdapterViews) convertView.getTag();
			}
			DynamicModel model = acitivityList.get(position);
			holderViews.org_teacher_name.setText(model.dy_name);
			holderViews.content.setText(model.title);
			// app_tubiao is shown for an empty URI, while loading and on failure.
			// resetViewBeforeLoading clears a recycled row's old picture before the new one loads.
			ImageLoader.getInstance().displayImage(
					model.pic,
					holderViews.teacher_image,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),
					new SimpleImageLoadingListener());

			return convertView;
		}

		public class AdapterViews {
			public TextView content;
			public ImageView teacher_image;
			public TextView org_teacher_name;
		}
	}

	private void loadInfo() {
		// Only the org id and paging values are sent. No timestamp, token or sign is added to this
		// request.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("org_id", id);
		map.put("page", page);
		map.put("pageSize", pageSize);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("methodName", "api/stu2/org/dynamic");
		requestMap.put("paramName", map);
		LKHttpRequest request = new LKHttpRequest(requestMap, getInfoHandler());
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue("请求中",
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
				Log.i("json", json);
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONObject jsonObject = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						baseModel = gson.fromJson(jsonObject.toString(),new TypeToken<ListBaseModel<DynamicModel>>() {}.getType());
						// The results are appended rather than replacing the list, so pages
						// accumulate in request order.
						acitivityList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page++;
					} else {
						// page is left unchanged, so the next pull-up asks for the same page
						// again.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
