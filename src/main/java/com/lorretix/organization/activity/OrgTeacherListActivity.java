/*
 * Shows a paged, pull-to-refresh list of the teachers of the organization whose id arrives in the
 * "id" intent extra. onCreate reads the stored user_id and token, wires the views, then calls
 * loadInfo for the first page. Pulling down empties the shared acitivityList, resets page to 1 and
 * reloads. Pulling up loads the next page unless page has passed baseModel.totalPage. Each
 * successful response replaces baseModel, appends its rows to acitivityList, notifies the inner
 * adapter and advances page, so page always names the next page to fetch while the adapter reads
 * acitivityList directly.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.OrgTeacherModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgTeacherListActivity extends BaseActivity {

	private ImageView btn_back;
	private Context context;
	private ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private NewProductAdapter newproductAdapter;
	/**
	 * Rows the adapter shows; it grows by one page per successful response and is emptied only on
	 * pull-down.
	 */
	List<OrgTeacherModel> acitivityList = new ArrayList<OrgTeacherModel>();
	/**
	 * Latest parsed response, starting as an empty model so the pull-up check has something to
	 * read before the first reply; its totalPage decides whether pull-up requests more.
	 */
	private ListBaseModel<OrgTeacherModel> baseModel = new ListBaseModel<OrgTeacherModel>();
	private int pageSize =10;
	/**
	 * One-based number of the next page to request; reset to 1 on pull-down and incremented only
	 * after a response with code "0".
	 */
	private int page =1;
	/**
	 * Organization id from the launching intent, sent as org_id.
	 */
	private String id;
	private String uid;
	private String token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_teacher_list);
		context = this;
		id = getIntent().getStringExtra("id");
		// initViews must run before loadInfo, because the response handler touches
		// newproductAdapter and mPullRefreshListView, which are created there.
		init();
		initViews();
		initEvents();
		loadInfo();
	}

	private void initEvents() {
		btn_back.setOnClickListener(onClickListener);
	}

	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	private void initViews(){
		btn_back = (ImageView) findViewById(R.id.btn_back);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_teacher_list);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The list is emptied and the adapter notified before the reload, so the view
				// never counts rows that no longer exist while page 1 is in flight.
				acitivityList.clear();
				newproductAdapter.notifyDataSetChanged();
				page =1;
				loadInfo();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: with totalPage 3, loading pages 1 to 3 leaves page at 4, so the toast
				// shows and no request is sent; the refresh indicator is closed one second later.
				if(page>baseModel.totalPage){
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);
				}else{
					loadInfo();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				
			}
		}) ;
		// Toggles the list mode: a list in BOTH becomes PULL_FROM_START, and any other mode
		// becomes BOTH.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == Mode.BOTH ? Mode.PULL_FROM_START : Mode.BOTH);
		listview=mPullRefreshListView.getRefreshableView();
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
			}
		});
	
	}
	
	/**
	 * Puts org_id, page and pageSize into a TreeMap, which keeps the keys sorted, and nests it
	 * under "paramName" next to the endpoint path in "methodName". The single queued request hands
	 * its reply to getInfoHandler.
	 */
	private void loadInfo(){
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("org_id", id);
		map.put("page", page);
		map.put("pageSize", pageSize);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("methodName", "api/stu2/org/orgTch");
		requestMap.put("paramName", map);
		LKHttpRequest request = new LKHttpRequest(requestMap, getInfoHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(request).executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	/**
	 * Parses the reply as JSON and branches on its "code" field. On "0" the "rs" object is mapped
	 * by Gson into a ListBaseModel of teachers; any other code shows the server's "msg" and ends
	 * the refresh without changing page. A JSONException is only printed, leaving the list and
	 * page unchanged.
	 */
	private LKAsyncHttpResponseHandler getInfoHandler(){
		return new LKAsyncHttpResponseHandler() {
			public void successAction(Object obj) {
				String str = (String)obj;
				Log.i("json", str);
				try {
					JSONObject jobj = new JSONObject(str);
					String code = jobj.getString("code");
					String msg =jobj.getString("msg");
					if(code.equals("0")){
						JSONObject jsonObject = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// baseModel is replaced rather than merged, so totalPage always comes from
						// the latest response.
						baseModel = gson.fromJson(jsonObject.toString(), new TypeToken<ListBaseModel<OrgTeacherModel>>() {}.getType());
						acitivityList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						// page advances only here, so a rejected request is retried with the same
						// page on the next pull.
						page++;
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();;
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Adapter over the outer acitivityList; each item's id is simply its position.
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
			return acitivityList.size();
		}

		@Override
		public Object getItem(int location) {
			return acitivityList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			// A new row inflates the item layout once and caches its child views in the tag; a
			// recycled row reuses that cached holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_teacher_list_item,null);
				views = new AdapterViews();
				views.org_teacher_name = (TextView) convertView.findViewById(R.id.org_teacher_name);
				views.content = (TextView) convertView.findViewById(R.id.content);
				views.teacher_image = (ImageView)convertView.findViewById(R.id.teacher_image);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			OrgTeacherModel activityModel = acitivityList.get(position);
			
			views.org_teacher_name.setText(activityModel.tch_name);
			views.content.setText(activityModel.info);
			// Loads the avatar URL asynchronously. app_tubiao is shown while loading, for an empty
			// URI and on failure, and resetViewBeforeLoading clears a recycled row's previous
			// image first.
			ImageLoader.getInstance().displayImage(activityModel.avatar,views.teacher_image,
					new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.app_tubiao) // resource or drawable
					.showImageOnFail(R.drawable.app_tubiao) // resource or drawable
					.showImageOnLoading(R.drawable.app_tubiao)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100))
					.build(), new SimpleImageLoadingListener());
			return convertView;
		}

		public class AdapterViews { 
			public ImageView teacher_image;
			public TextView org_teacher_name;
			public TextView content;
			
		}

	}
	
	/**
	 * Finishes the activity only for the btn_back id; clicks from any other view fall through to
	 * default and do nothing.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				OrgTeacherListActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
}
