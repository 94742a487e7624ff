/*
 * Shows the user's followed organizations in a pull-to-refresh list, loading them ten per page
 * from a signed server request. onActivityCreated reads the stored user id and token, wires the
 * refresh listener and adapter, then requests page 1. Each response with code "0" appends its rows
 * to teacherList, which the inner adapter reads directly, and advances page. A pull from the top
 * clears the list and restarts at page 1, while a pull from the bottom asks for the next page
 * until page passes the server's totalPage. Tapping a row opens the organization's detail screen,
 * or the login screen when no user id is stored.
 */
package com.lorretix.organization.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.OrgDetailActivityFragment;
import com.lorretix.organization.activity.NewLoginActivity;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.LocationModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor taking an id trips the lint check against non-default fragment constructors,
 * so that check is silenced here.
 */
@SuppressLint("ValidFragment")
public class OrgFollowFragment extends Fragment {
	private View mRootView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview; //关注的机构listview
	/**
	 * Next page to request, starting at 1; the response handler adds one after each successful
	 * load, and a pull from the top sets it back to 1.
	 */
	private int   page=1;
	private int pageSize = 10;
	private String uid;
	private String token;
	private ImageView nodate;
	private int id;
	private  Object options;
    /**
     * Rows shown by the adapter; responses append to it, so it grows page by page until a pull
     * from the top clears it.
     */
    List<OrgModel> teacherList = new ArrayList<OrgModel>();
    private NeiborAdapter newproductAdapter;
    private Context context;
    /**
     * Replaced by each successful response; its totalPage decides whether a pull from the bottom
     * loads more.
     */
    private ListBaseModel<OrgModel> baseModel = new ListBaseModel<OrgModel>();
    private LocationModel locationModel; 
    /**
     * The application's location is read once here, so every request from this fragment sends the
     * coordinates held at construction, or none if it was null.
     */
    public OrgFollowFragment(int id) {
		super();
		this.id = id;
		locationModel = DemoApplication.getInstance().getLocationModel();
	}
    /** The system recreates the fragment through this one; the id is never read. */
    public OrgFollowFragment() {
		this(0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 context = getActivity();
		 // Inflated with no parent; the fragment manager attaches the returned view to the
		 // container.
		 mRootView = View.inflate(getActivity(), R.layout.activity_follow_org_list, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// init runs before the first doGetNearteacher so that the request carries the stored uid
		// and token.
		init();
		 nodate=(ImageView) mRootView.findViewById(R.id.nodate);
	     // 刷新控件的使用（拖动刷新）
	     mPullRefreshListView = (PullToRefreshListView) mRootView
					.findViewById(R.id.pull_refresh_info_list);
	     // 设置刷新监听器
	     mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// 设置下次刷新显示的标签
					String label = DateUtils.formatDateTime(context, System
							.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// A shown header means the pull came from the top, which reloads from page 1;
					// otherwise it came from the bottom and means load more.
					if (refreshView.isHeaderShown()) {
						teacherList.clear(); // 需要清楚
						// Notifying right after clearing makes the list empty at once while the
						// reload is in flight.
						newproductAdapter.notifyDataSetChanged();
						page = 1;
						doGetNearteacher(); // 重新去服务器访问数据
					}else if (page > baseModel.totalPage ) { // 如果已经到最后一页
								// 提示信息
								Toast.makeText(context, "已经最后一页",
										Toast.LENGTH_SHORT).show();
								// 延迟结束刷新状态
								mPullRefreshListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Runs one second after the toast and ends the bottom pull
										// without sending any request.
										mPullRefreshListView.onRefreshComplete();
									}
								}, 1000);
							} else { // 加载操作如果没有到最后一页
							   // With totalPage 3, three loads leave page at 4, so the next bottom
							   // pull takes the toast branch instead of reaching here.
							   doGetNearteacher();
							}
					}
				});

				mPullRefreshListView
						.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
							@Override
							public void onLastItemVisible() {
							}
						});
				// Flips the mode: a widget already in BOTH becomes pull-from-start only, and any
				// other mode becomes BOTH, so the result depends on the mode the layout sets.
				mPullRefreshListView
						.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
								: PullToRefreshBase.Mode.BOTH);
				// The adapter goes on the inner ListView that the refresh widget wraps.
				listview = mPullRefreshListView.getRefreshableView();
				newproductAdapter = new NeiborAdapter(context);
				listview.setAdapter(newproductAdapter);
				doGetNearteacher();
	}
	/**
	 * Reads the user's id and token from preferences; both fall back to an empty string when
	 * absent, and the request is still sent with those values.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", ""); 
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		
	}
	/**
	 * 获取关注的机构
	 */
	private void doGetNearteacher(){
        // A TreeMap keeps the parameters in key order, so the signature below is computed over
        // sorted entries.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // Seconds since the epoch as a string; for example, 12345678 ms gives "12345".
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");  
        map.put("uid",uid);
        map.put("token", token);
        //位置坐标
        if(locationModel!=null){
        	map.put("lng", locationModel.lng);
            map.put("lat", locationModel.lat);
        }
        map.put("page", page);
        map.put("pageSize", pageSize);
        // Put after every other parameter, since getSignatureValueMap can only see the entries
        // already in the map.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        // The request wrapper names the endpoint and carries the signed map as its parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "api/stu2/user/follows2");
		params.put("paramName", map);
        
        LKHttpRequest request = new  LKHttpRequest(params, getNearTeacherHandler()); 
		// The queue runs this single request; the completion callback adds nothing beyond the base
		// behaviour.
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
		 });	
	}
	
	 private LKAsyncHttpResponseHandler getNearTeacherHandler() {
			return new LKAsyncHttpResponseHandler() {
				@Override
				public void successAction(Object obj) { 
					// The body arrives as a String of JSON with a code and, on success, an rs
					// object holding the page.
					String json = (String) obj;
					try {
	                      JSONObject job = new JSONObject(json);
	                      String code=job.getString("code");
	      				// Only code "0" touches the list; "107" opens the login screen, and any
	      				// other code is only logged.
	      				if (code .equals("0")) {
	      					Log.i("json", json);
	    					JSONObject object = job.getJSONObject("rs");  
	    					Gson gson = new GsonBuilder()
	    					.disableHtmlEscaping().create();
	    					// The TypeToken keeps the OrgModel element type, which erasure would
	    					// otherwise drop from the generic list.
	    					baseModel = gson.fromJson(object.toString(),
	    					new TypeToken<ListBaseModel<OrgModel>>() {
	    					}.getType());
	    					// Appends rather than replaces, so rows from earlier pages stay; a top
	    					// pull clears the list before it sends its request.
	    					teacherList.addAll(baseModel.list); 
	    					newproductAdapter.notifyDataSetChanged();
	    					mPullRefreshListView.onRefreshComplete();
	    					// Advanced only after a successful page, so a request that fails is
	    					// sent again for the same page.
	    					page+=1;
	    					// The placeholder image shows only when no rows are loaded at all, not
	    					// when a later page comes back empty.
	    					if(teacherList.size()==0){
	    						nodate.setVisibility(View.VISIBLE);
	    					}else{
	    						nodate.setVisibility(View.GONE);
	    					}
	    				}else if(code.equals("107")){
	    					
	    					Intent intent = new Intent(context,
	    							NewLoginActivity.class);
	    					// Starts the login screen without changing the list or the page
	    					// counter.
	    					startActivity(intent);
	    				}else{
							Log.i("json", json);
							
						}
	      				// Ends the refresh indicator for every code, including the non-zero ones.
	      				mPullRefreshListView.onRefreshComplete();
					}   catch (JSONException e) {
						e.printStackTrace();
					
					}
				}

			};
		 }
	 
	 /**
	  * Binds teacherList, which the enclosing fragment owns, to list rows; it keeps no copy, so
	  * the fragment must notify it after each change.
	  */
	 public class NeiborAdapter extends BaseAdapter{
			private Context context;
			private LayoutInflater inflater;
			public NeiborAdapter(Context context) {
					this.context=context;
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
				AdapterViews views;
				// A new row is inflated and its child views are looked up once; a recycled row
				// gets them back from its tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.org_list_item, null);
					views = new AdapterViews();
					views.org_name=(TextView) convertView.findViewById(R.id.org_name);
					views.teacher_num = (TextView) convertView.findViewById(R.id.teacher_num);
					views.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
					views.org_addr = (TextView) convertView.findViewById(R.id.org_addr);
					views.distance = (TextView) convertView.findViewById(R.id.distance);
					views.org_image= (ImageView) convertView.findViewById(R.id.org_image);
					views.org_star= (ImageView) convertView.findViewById(R.id.org_star);
					views.biaoqian=(TextView) convertView.findViewById(R.id.biaoqian);
					views.kan_num=(TextView) convertView.findViewById(R.id.kan_num);
					views.collection_num=(TextView) convertView.findViewById(R.id.collection_num);
					views.memid=  (ImageView) convertView.findViewById(R.id.memid);
				    views.quanyi=(ImageView) convertView.findViewById(R.id.xuzhuangid);//权益
				    views.biaoqianid=(TextView) convertView.findViewById(R.id.biaoqianid);//标签的标签
					convertView.setTag(views);
				} else {
					views = (AdapterViews) convertView.getTag();
				}
				// Every view is set on each bind because a recycled row still shows the
				// organization it held before.
				final OrgModel  model=teacherList.get(position);//根据标签来绑定数据
				 views.org_name.setText(model.name);
				 views.teacher_num.setText(model.tch_num+"人");
				 views.comment_num.setText("("+model.comments_num+")");
				 views.collection_num.setText("("+model.follow_num+")");
				 views.org_addr.setText(model.detail_addr);
				 views.distance.setText(model.distance);
				 String rate=model.stars;
				 // stars is a numeric string; null or empty (not rated yet) shows level 0.
				 views.org_star.setImageLevel(rate == null || rate.length() == 0 ? 0 : Math.round(Float.parseFloat(rate)));
				 views.biaoqian.setText(model.label);
				 // Each branch sets visibility explicitly so that a recycled row never keeps the
				 // badge of its previous organization; only "1" shows it, and null or any other
				 // value hides it.
				 if(model.member_state!=null){
					 if(model.member_state.equals("1")){//是否是会员
						 views.memid.setVisibility(View.VISIBLE);
					 }else{
						 views.memid.setVisibility(View.GONE);
					 }
				 }else{
					 views.memid.setVisibility(View.GONE); 
				 }
				 // The second badge follows the same rule: only "1" shows it.
				 if(model.iden_state!=null){
					 if(model.iden_state.equals("1")){
						 views.quanyi.setVisibility(View.VISIBLE);
					 }else{
						 views.quanyi.setVisibility(View.GONE);
					 }
				 }else{
					 views.quanyi.setVisibility(View.GONE); 
				 }
				 // A null or empty label hides both the label and its tag text; any other shows them.
				 if(model.label==null||model.label.length()==0){
					 views.biaoqianid.setVisibility(View.GONE); 
					 views.biaoqian.setVisibility(View.GONE); 
				 }else{
					 views.biaoqianid.setVisibility(View.VISIBLE);
					 views.biaoqian.setVisibility(View.VISIBLE);
				 }
				 views.kan_num.setText("("+model.view_counts+")");
				 // The listener captures this row's model and replaces the listener set when the
				 // row last held another item.
				 convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the user id again at click time and overwrites the fragment's
							// uid, so a login made since the list loaded is seen here and by the
							// next page request.
							uid = ApplicationEnvironment.getInstance().getPreferences()
									.getString("user_id", "");
							if(uid.length()==0){
								Intent intent = new Intent(context,
										NewLoginActivity.class);
								startActivity(intent);}else{
							   Intent intent = new Intent(context,
									OrgDetailActivityFragment.class);  
							   // The detail screen receives the organization's id and name as
							   // extras.
							   intent.putExtra("id", model.org_id);  
					            intent.putExtra("title", model.name);  
							   startActivity(intent);
							}
						}
					});
				 
					// The options are built on each bind. The app icon stands in while loading,
					// for an empty logo URL and on failure. resetViewBeforeLoading clears the
					// recycled row's old image first, and RGB_565 stores two bytes per pixel
					// instead of four.
					ImageLoader.getInstance().displayImage(model.logo,
					views.org_image, new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.app_tubiao).showImageOnFail(R.drawable.app_tubiao).showImageOnLoading(R.drawable.app_tubiao)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100))
					.build(), new SimpleImageLoadingListener());					
			return convertView;
				}
			/**
			 * Holds a row's child views as its tag, so findViewById runs only when a row is first
			 * inflated.
			 */
			public class AdapterViews {
				 public TextView biaoqianid;
				 public ImageView memid ;
				 public TextView org_name;
				 public TextView teacher_num;
				 public ImageView quanyi;
				 public TextView comment_num;
				 public TextView org_addr;
				 public TextView distance;
				 public TextView biaoqian;
				 public ImageView org_image;
				 public ImageView org_star;
				 public TextView collection_num;
				 public TextView kan_num;
			}   
		
		 }        
                                                       
  }
