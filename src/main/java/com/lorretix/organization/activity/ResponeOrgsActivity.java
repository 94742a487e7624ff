/*
 * Shows a paged, pull-to-refresh list of organizations fetched from the
 * "api/stu2/demand/recall_details" endpoint for the id passed in the intent's "id" extra, and
 * opens an IM private chat with an organization when its row is tapped. onCreate reads stored
 * credentials, builds the views, then requests page 1. Each successful response appends its items
 * to orgList, which NeiborAdapter reads directly, and advances page. Pulling from the top clears
 * the list and restarts at page 1. Pulling from the bottom requests the next page until page
 * passes the server-reported totalPage.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *需求响应机构列表 
 */
public class ResponeOrgsActivity extends BaseActivity {
	private ImageView btn_back;
	private ImageView nodate;
	
	private Context context ;
	private PullToRefreshListView mPullRefreshListView;
	private NeiborAdapter orgAdapter ;
	private ListView listview;
	/**
	 * uid, token, area_id and imtoken are read from preferences in init and fall back to an empty
	 * string when absent, so requests still go out with empty values.
	 */
	private String uid;
	private String token;
	private String id;
	private String area_id;
	private String imtoken;
	
	 private ImageView need_fabu;
	 private TextView user_name;
	 /**
	  * Shared backing list: the adapter reads it, successAction appends to it and a header refresh
	  * clears it.
	  */
	 List<OrgModel> orgList = new ArrayList<OrgModel>();
	private	LocationModel locationModel;
	
	private int pageSize=10;//每页的个数
	/**
	 * Number of the next page to request; it advances only after a successful response, so a
	 * failed request is retried with the same page.
	 */
	private int page = 1;  //初始化的当前页
	/**
	 * Holds the last parsed response; its totalPage decides whether a pull from the bottom loads
	 * more.
	 */
	private ListBaseModel<OrgModel> baseModel = new ListBaseModel<OrgModel>();//返回的对象列表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.respone_org);
		// The order below matters: loadInfo needs the credentials from init, and its response
		// handler uses orgAdapter and mPullRefreshListView created in initViews.
		context = this;
		id =  getIntent().getStringExtra("id");
		locationModel=DemoApplication.getInstance().getLocationModel();
		init();
		initViews();
		initEvents();	
		loadInfo();
	}
	private void initEvents() {
		btn_back .setOnClickListener(onClickListener);		
	}
	   /**
	    * 建立与服务器的连接，成功后打开与机构的私聊
	    *@param token
	    */
	   private void connect(String token,final OrgModel model) {
	       // The connection is made only when running in the app's main process, compared by
	       // package name against the current process name; in any other process the tap does
	       // nothing.
	       if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
	           RongIM.connect(token, new RongIMClient.ConnectCallback() {

	               @Override
	               public void onTokenIncorrect() {
	                   Log.d("LoginActivity", "--onTokenIncorrect");
	               }
	               @Override
	               public void onSuccess(String userid) {
	                   Log.d("LoginActivity", "--onSuccess" + userid);
	                   if (RongIM.getInstance() != null){
	                       RongIM.getInstance().startPrivateChat(context,"org_"+model.id, model.name);
	                   }
	               }

	               @Override
	               public void onError(RongIMClient.ErrorCode errorCode) {
	                   Log.d("LoginActivity", "--onError" + errorCode);
	               }
	           });
	       }
	   }
	/**
	 * 初始化数据
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token=ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		area_id=ApplicationEnvironment.getInstance().getPreferences().getString("area_id", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}
	/**
	 * 初始化布局
	 */
	private void initViews() {
		
		btn_back = (ImageView)findViewById(R.id.btn_back);	
		nodate = (ImageView)findViewById( R.id.nodate);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.refresh_activity_need_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context,System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// A pull from the top reloads from scratch: the list is cleared and the
						// adapter told at once so no stale rows stay visible, then page is reset
						// to 1.
						if (refreshView.isHeaderShown()) {
							orgList.clear();
							orgAdapter.notifyDataSetChanged();
							page=1;
							loadInfo();
						} else {
							// Example: the first load sets page to 2; if totalPage is 1, the next
							// pull from the bottom shows the "last page" toast and sends no
							// request.
							if (page>baseModel.totalPage) {
								  Toast.makeText(context, "已经最后一页",
									        Toast.LENGTH_SHORT).show();
								 // The indicator is closed after a one-second delay instead of
								 // immediately, which keeps the refresh animation from stopping
								 // abruptly.
								 mPullRefreshListView.postDelayed(new Runnable() {
									  
										@Override
										public void run() {
											mPullRefreshListView.onRefreshComplete();
										}
									}, 1000);
							}else {
								loadInfo();
							}						
						}
					}
				});

			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});
			// Switches the mode: BOTH becomes PULL_FROM_START, and any other mode becomes BOTH.
			mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START: PullToRefreshBase.Mode.BOTH);
			listview = mPullRefreshListView.getRefreshableView();		
		    orgAdapter = new NeiborAdapter(context);
			listview.setAdapter(orgAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The item is taken from the parent's adapter rather than from orgAdapter.
                 // If the ListView has header views, position counts them, and the parent's
                 // adapter accounts for that offset.
                 OrgModel model = (OrgModel) parent.getAdapter().getItem(position);
                 connect(imtoken,model);
             }
         });
	}
	
	/**
	 * Adapter over the activity's orgList; it keeps no copy, so every change to orgList must be
	 * followed by notifyDataSetChanged.
	 */
	public class NeiborAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public NeiborAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return orgList.size();
        }

        @Override
        public Object getItem(int location) {
            return orgList.get(location);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	AdapterViews holder;
			// View holder pattern: child views are looked up once when a row is inflated and
			// cached in the tag, so recycled rows skip findViewById.
			if (convertView == null){
				convertView=inflater.inflate(R.layout.org_list_item, null);
								holder=new AdapterViews();
								holder.org_name=(TextView) convertView.findViewById(R.id.org_name);//机构名称
								holder.teacher_num=(TextView) convertView.findViewById(R.id.teacher_num);//老师数量
								holder.comment_num=(TextView) convertView.findViewById(R.id.comment_num);//评论数量
								holder.org_addr=(TextView) convertView.findViewById(R.id.org_addr);//详细地址
								holder.distance=(TextView) convertView.findViewById(R.id.distance);//距离
								holder.org_image=(ImageView) convertView.findViewById(R.id.org_image);//机构头像
								holder.org_star=(ImageView) convertView.findViewById(R.id.org_star);//星级
								holder.biaoqian=(TextView) convertView.findViewById(R.id.biaoqian);//标签
								holder.kan_num=(TextView) convertView.findViewById(R.id.kan_num);//浏览量
								holder.collection_num=(TextView) convertView.findViewById(R.id.collection_num);//收藏量
								holder.memid=(ImageView) convertView.findViewById(R.id.memid);//会员标识
								holder.quanyi=(ImageView) convertView.findViewById(R.id.xuzhuangid);//机构权益
								holder.biaoqianid=(TextView) convertView.findViewById(R.id.biaoqianid);//标签标题

				
				convertView.setTag(holder);
				
			}else {
				holder = (AdapterViews) convertView.getTag();
			}
			
			OrgModel  model=orgList.get(position);
			holder.org_name.setText(model.name);
			holder.teacher_num.setText(model.tch_num+"人");
			holder.comment_num.setText("("+model.comments_num+")");
			holder.collection_num.setText("("+model.follow_num+")");
			
			holder.org_addr.setText(model.detail_addr);
			holder.distance.setText(model.distance);
			String rate = model.stars;
			// stars is read as a numeric string: "4.5" gives four and a half stars; null or empty
			// (not rated yet) gives none.
			holder.org_star.setImageLevel(rate == null || rate.length() == 0 ? 0 : Math.round(Float.parseFloat(rate)));
			holder.biaoqian.setText(model.label);
			// Each visibility is set in both branches because a recycled row keeps the state of
			// the organization it showed before. Only the string "1" shows the member badge; null
			// or any other value hides it.
			if (model.member_state!=null&&model.member_state.equals("1")) {
				   holder.memid.setVisibility(View.VISIBLE);
			}else{
					   holder.memid.setVisibility(View.GONE);
			}
			// The rights icon follows the same rule on iden_state.
			if (model.iden_state!=null&&model.iden_state.equals("1")) {
				     holder.quanyi.setVisibility(View.VISIBLE);
			}else{
				     holder.quanyi.setVisibility(View.GONE);
			}
			
			// The tag text and its title are shown or hidden together, hidden for a null or empty
			// label.
			if (model.label==null||model.label.length()==0) {
			      holder.biaoqianid.setVisibility(View.GONE);
			      holder.biaoqian.setVisibility(View.GONE);
			}else{
			      holder.biaoqianid.setVisibility(View.VISIBLE);
			      holder.biaoqian.setVisibility(View.VISIBLE);
			}
			
			holder.kan_num.setText("("+model.view_counts+")");
			// resetViewBeforeLoading clears a recycled row's old logo; the app icon is shown while
			// loading, on failure and for an empty URL. RGB_565 uses half the memory of ARGB_8888
			// per pixel, and the fade-in lasts 100 ms.
			ImageLoader.getInstance().displayImage(model.logo, holder.org_image, new DisplayImageOptions.Builder() 
	         .showImageForEmptyUri(R.drawable.app_tubiao)
             .showImageOnFail(R.drawable.app_tubiao) 
             .showImageOnLoading(R.drawable.app_tubiao) 
             .resetViewBeforeLoading(true) 
             .cacheOnDisk(true) 
             .bitmapConfig(Bitmap.Config.RGB_565) 
             .considerExifParams(true) 
             .displayer(new FadeInBitmapDisplayer(100)) 
             .build(), new SimpleImageLoadingListener()); 

			return convertView;
        }

        /**
         * Cached child views of one list row, stored as the row's tag.
         */
        public class AdapterViews {
        	public TextView org_name ;
        	public TextView teacher_num ;
        	public TextView comment_num ;
        	public TextView org_addr;
        	public TextView distance;
            public ImageView org_image;
            public ImageView org_star;
            public TextView biaoqian;
            public TextView kan_num;
            public TextView collection_num;
            public ImageView memid ;
            public ImageView quanyi;
            public TextView biaoqianid ;

        }
        
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Shared click handler that dispatches on view id; only the back button is registered, and it
	 * closes the activity.
	 */
	private View.OnClickListener onClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 加载响应机构列表
	 */
	private void loadInfo() {
		// A TreeMap keeps keys in sorted order, so the parameters reach the signature routine in a
		// fixed key order whatever order they are put in.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Unix time in seconds, sent as a string.
		map.put("timestamp", (System.currentTimeMillis() / 1000) + "");
		map.put("uid", uid);
		map.put("token", token);
		
		// Longitude and latitude are sent only when the application has a location, so the request
		// also works without one.
		if (locationModel!=null) {
			map.put("lon", locationModel.lng);
			map.put("lat", locationModel.lat);	
		}
		
		
		map.put("id", id);
		map.put("area", area_id);

		map.put("page", page);
		map.put("pageSize",pageSize);
			
		// The signature is computed over the map before "sign" itself is added, so the sign value
		// is not part of its own input.
		map.put("sign",Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The request is described by the endpoint name plus the signed parameter map; the queue
		// shows the "请求中" message while it runs.
		parameters.put("methodName", "api/stu2/demand/recall_details");

		parameters.put("paramName", map);
		LKHttpRequest request = new LKHttpRequest(parameters, getInfoHandler());		
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(request).executeQueue("请求中", new LKHttpRequestQueueDone() {

			@Override
			public void onComplete() {
				super.onComplete();
			}

			
		});
	}
	private LKAsyncHttpResponseHandler getInfoHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object responseObject) {
				final String jsonStr = (String) responseObject;
				Log.i("json", jsonStr);
				try {
					JSONObject json = new JSONObject(jsonStr);
					// A "code" of "0" means success; any other code shows the server's "msg" text
					// as a toast and leaves list and page unchanged.
					final String code = json.getString("code");
					if(code.equals("0"))
					{
						JSONObject rs = json.getJSONObject("rs");
						
						Gson gson = (new GsonBuilder()).disableHtmlEscaping().create();
						// The "rs" object is parsed with Gson into a ListBaseModel of OrgModel;
						// the TypeToken keeps the generic element type, which a plain class
						// literal would lose.
						baseModel = gson.fromJson(rs.toString(), new TypeToken<ListBaseModel<OrgModel>>(){}.getType());
						
						// Items are appended, not replaced, so pages accumulate; a header refresh
						// clears the list before its request.
						orgList.addAll(baseModel.list);
						
						orgAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
							// Example: after page 1 loads, page becomes 2 and the next pull from
							// the bottom asks for page 2.
							page++;
							// The empty-state image is checked against the whole accumulated list,
							// so it appears only when no organization has been loaded at all.
							if(orgList.size()==0){

								nodate.setVisibility(View.VISIBLE);
							}else{
								
								nodate.setVisibility(View.GONE);
							}
					}
					else
					{
						Toast.makeText(context, json.getString("msg"),Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					// A malformed response is only logged.
					e.printStackTrace();
				}
			}
		};
	}
}
