/*
 * Shows a paged, pull-to-refresh list of the signed-in user's courses, with the "flag" intent
 * extra choosing the title and being sent to the server. loadInfo sends a signed request carrying
 * uid, token, a timestamp, flag, page and pageSize. The handler appends each page to
 * acitivityList, advances page and shows the nodate image while the list is empty. Code "107"
 * opens NewLoginActivity instead. When flag is "1", each row gets a button that opens
 * ClassListActivity with that row's model, and onResume re-reads uid and token so later requests
 * use the currently stored values.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.JiGouClassModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaiKeListActivity extends BaseActivity {
	private Context context;
	private ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private NewProductAdapter newproductAdapter;
	/**
	 * Rows the adapter shows; it grows by one page per successful response and is cleared only by
	 * a pull from the start.
	 */
	List<JiGouClassModel> acitivityList = new ArrayList<JiGouClassModel>();
	/**
	 * Latest parsed response; its totalPage limits pull-up loading and is read even before the
	 * first reply arrives.
	 */
	private ListBaseModel<JiGouClassModel> baseModel = new ListBaseModel<JiGouClassModel>();
	private ImageView btn_im_id;
	
	private String uid;
	private String token;
	private int pagesize =10;
	/**
	 * One-based number of the next page to request.
	 */
	private int page =1;
	private TextView user_name;
	private ImageView nodate;
	private TextView pai_title;
	/**
	 * Compared with "0" in initViews and with "1" in getView, so it must be present in the intent
	 * or those equals calls fail.
	 */
	private String flag;
	private String area_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paike_list);
		context = this;
		// flag is read before initViews because the title depends on it.
		flag = getIntent().getStringExtra("flag");
		
		init();
		initViews();
		loadInfo();
	}
	
	public void init(){
		
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	
	private void initViews(){
		nodate = (ImageView)findViewById(R.id.nodate);
		btn_im_id = (ImageView)findViewById(R.id.btn_im_id);
		btn_im_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PaiKeListActivity.this.finish();
			}
		});
		pai_title = (TextView)findViewById(R.id.pai_title);
		// Any value other than "0" gets the second title.
		if(flag.equals("0")){
			pai_title.setText("我的课程");
		}else{
			pai_title.setText("已排课程");
		}
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_paike_list);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the current date and time as the last-updated label every time a refresh
				// starts, from either end.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	  			// Update the LastUpdatedLabel
	  			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	  			// Do work to refresh the list here.
	  			if (refreshView.isHeaderShown()) {
	  				acitivityList.clear();
	  				newproductAdapter.notifyDataSetChanged();
	  				page =1;
	  				loadInfo();
	  			} else { 
	  				// Example: with totalPage 2 and pages 1 and 2 loaded, page is 3, so the toast
	  				// shows and the indicator closes at once without a request.
	  				if(page>baseModel.totalPage){
	  					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
	  					mPullRefreshListView.onRefreshComplete();
	  				}else{
	  					loadInfo();
	  				}
	  			}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				
			}
		}) ;
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == Mode.BOTH ? Mode.PULL_FROM_START : Mode.BOTH);
		listview=mPullRefreshListView.getRefreshableView();
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
	
	}
	
	private void loadInfo(){
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The timestamp is in whole seconds and is sent as a string.
		map.put("timestamp",System.currentTimeMillis() / 1000+"");
		map.put("uid", uid);
		map.put("flag", flag);
		map.put("page", page);
		map.put("pageSize", pagesize);
		map.put("token", token);
		// sign is computed after the other parameters are in the map and before it is added
		// itself. Any parameter put after this line is not covered by the signature.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("methodName", "api/stu2/order/plan_course");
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
	 * On code "0" the "rs" object is mapped into a ListBaseModel of courses and appended. "107"
	 * opens the login screen, and any other code shows "msg"; in both of those cases the list and
	 * page stay as they were. A JSONException is only printed.
	 */
	private LKAsyncHttpResponseHandler getInfoHandler(){
		return new LKAsyncHttpResponseHandler() {
			public void successAction(Object obj) {
				String str = (String)obj;
				try {
					JSONObject jobj = new JSONObject(str);
					String code = jobj.getString("code");
					if(code.equals("0")){
						JSONObject jsonObject = jobj.getJSONObject("rs");
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.disableHtmlEscaping().create();
						baseModel = gson.fromJson(jsonObject.toString(), new TypeToken<ListBaseModel<JiGouClassModel>>() {}.getType());
						acitivityList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page++;
						// This is checked after appending, so nodate shows only when every page
						// loaded so far has been empty, for example when the first page returns no
						// rows.
						if(acitivityList.size()==0){
							nodate.setVisibility(View.VISIBLE);
						}else{
							nodate.setVisibility(View.GONE);
						}
					}else if(code.equals("107")){
						Intent intent = new Intent(context,NewLoginActivity.class);
						PaiKeListActivity.this.startActivity(intent);
						mPullRefreshListView.onRefreshComplete();
					}else{
						Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
	}
	
	/**
	 * init runs again on each resume, so a request made after coming back, for example from the
	 * login screen, uses the uid and token stored at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	/**
	 * Adapter over the outer acitivityList; each item's id is its position, and rows are recycled
	 * through the AdapterViews holder kept in the view's tag.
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.paike_item,null);
				views = new AdapterViews();
				views.imageView = (ImageView) convertView.findViewById(R.id.jigou_image);
				views.all_name = (TextView) convertView.findViewById(R.id.all_name);
				views.jigou_name = (TextView) convertView.findViewById(R.id.jigou_name);
				views.jigou_class_name = (TextView) convertView.findViewById(R.id.jigou_class_name);
				views.course_num = (TextView) convertView.findViewById(R.id.course_num);
				views.go_to_class = (TextView) convertView.findViewById(R.id.go_to_class);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			// The row model is final so the click listener captures this row's course; putExtra
			// needs the model type to be Serializable or Parcelable for this to compile.
			final JiGouClassModel activityModel = acitivityList.get(position);
			
			views.all_name.setText(activityModel.org_name);
			
			views.jigou_name.setText(activityModel.org_course_name);
			views.jigou_class_name.setText(activityModel.course_name);
			// Visibility is set in both branches because rows are recycled, and a reused row must
			// not keep the state of an earlier one. INVISIBLE keeps the button's space in the
			// layout, while the listener is attached only for flag "1".
			if(flag.equals("1")){
				views.go_to_class.setVisibility(View.VISIBLE);
				views.go_to_class.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ClassListActivity.class);
						intent.putExtra("model", activityModel);
						PaiKeListActivity.this.startActivity(intent);
					}
				});
			}else{
				views.go_to_class.setVisibility(View.INVISIBLE);
			}
			
			// Concatenating an empty string turns the count into text, so setText gets a
			// CharSequence rather than an int resource id.
			views.course_num.setText(activityModel.over_counts+"");
			// Loads the logo with app_tubiao as the loading, empty-URI and failure image, caching
			// it in memory and on disk and decoding it with IN_SAMPLE_INT scaling and RGB_565 to
			// cut memory use; no loading listener is passed.
			ImageLoader.getInstance().displayImage(activityModel.logo, views.imageView, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_tubiao)
	            .showImageForEmptyUri(R.drawable.app_tubiao)
	            .showImageOnFail(R.drawable.app_tubiao)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .build(), null);  
			return convertView;
		}

		public class AdapterViews { 
			public TextView all_name;
			public TextView jigou_name;
			public TextView jigou_class_name;
			public TextView course_num;
			public ImageView imageView;
			public TextView go_to_class;
		}

	}
	
}
