/*
 * Shows a one-column pull-to-refresh grid of followed teachers, loaded ten per page from a signed
 * server request whose type parameter comes from the id in the fragment's arguments.
 * onActivityCreated maps that id to type, reads the stored uid and token, wires the refresh
 * listener and adapter, and requests page 1. Each response with code "0" appends its teachers to
 * teacherList, which the inner adapter reads directly, and advances page. A pull from the top
 * clears the list and restarts at page 1, while a pull from the bottom loads more until page
 * passes totalPage. Tapping a row opens the teacher's detail screen with the whole model.
 */
package com.lorretix.organization.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.TeacherDetailActivity;
import com.lorretix.organization.adapter.TeacherItemCourseAdatper;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.TeacherModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.NeiborTeacherListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor taking an id trips the lint check against non-default fragment constructors,
 * so that check is silenced here. The id is kept in the arguments, from which onActivityCreated
 * reads it back.
 */
@SuppressLint("ValidFragment")
public class OrgFragment extends Fragment {
	/**
	 * Sent as the request's type; onActivityCreated sets it to 2 when the argument id is 0 and to
	 * 1 for any other id.
	 */
	private int type =1;
	private View mRootView;
	private PullToRefreshGridView mPullRefreshListView;
	private GridView listview; //关注的老师listview
	/**
	 * Next page to request, starting at 1; each successful load adds one, and a pull from the top
	 * resets it to 1.
	 */
	private int   page=1;
	private int pageSize = 10;
	private String uid;
	private String token;
	private int id;
	private  Object options;
    /**
     * Rows shown by the adapter; responses append to it until a pull from the top clears it.
     */
    List<TeacherModel> teacherList = new ArrayList<TeacherModel>();
    private NeiborAdapter newproductAdapter;
    private Context context;
    /**
     * Replaced by each successful response; its totalPage decides whether a pull from the bottom
     * loads more.
     */
    private ListBaseModel<TeacherModel> baseModel = new ListBaseModel<TeacherModel>();
   
    /** The system recreates the fragment through this one, with the arguments it was given. */
    public OrgFragment() {
	}
    /**
     * Stores id in the arguments as well as in the field, because the arguments survive recreation
     * through the no-argument constructor and the field does not.
     */
    public OrgFragment(int id) {
		super();
		this.id = id;
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 context = getActivity();
		 mRootView = View.inflate(getActivity(), R.layout.activity_info_list, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Reads id back from the arguments rather than the field, so a recreated fragment keeps
	    // the same type; for example, id 0 gives type 2 and id 5 gives type 1.
	    id = getArguments().getInt("id");
	    if(id==0){
	    	type =2;
	    }else{
	    	type =1;
	    }
		// init runs before the first request so that it carries the stored uid and token.
		init();
	     // 刷新控件的使用（拖动刷新）
	     mPullRefreshListView = (PullToRefreshGridView) mRootView
					.findViewById(R.id.pull_refresh_info_list);
	     
	     // 设置刷新监听器
	     mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
				@Override
				public void onRefresh(PullToRefreshBase<GridView> refreshView) {
					// 设置下次刷新显示的标签
					String label = DateUtils.formatDateTime(context, System
							.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// A shown header means a pull from the top, which reloads from page 1;
					// otherwise the pull came from the bottom and means load more.
					if (refreshView.isHeaderShown()) {
						teacherList.clear(); // 需要清楚
						newproductAdapter.notifyDataSetChanged();
						page = 1;
						doGetNearteacher(); // 重新去服务器访问数据
					}else if (page > baseModel.totalPage ) { // 如果已经到最后一页
								// 提示信息
								Toast.makeText(context, "已经最后一页",
										Toast.LENGTH_SHORT).show();
							// The indicator ends at once after the toast, and no request is sent.
							mPullRefreshListView.onRefreshComplete();
							} else { // 加载操作如果没有到最后一页
							   // With totalPage 2, two loads leave page at 3, so the next bottom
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
				// other mode becomes BOTH, so the result depends on the layout's mode.
				mPullRefreshListView
						.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
								: PullToRefreshBase.Mode.BOTH);
				listview = mPullRefreshListView.getRefreshableView();
				// A single column makes the grid lay out like a list.
				listview.setNumColumns(1);
				newproductAdapter = new NeiborAdapter(context);
				listview.setAdapter(newproductAdapter);
				// Left empty; row taps go to the click listener that each row view sets in
				// getView.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				doGetNearteacher();
	}
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", ""); 
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		
	}
	/**
	 * 获取关注列表
	 */
	private void doGetNearteacher(){
        // A TreeMap keeps the parameters in key order, so the signature is computed over sorted
        // entries.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");  
        map.put("uid",uid);
        map.put("token", token);
        // type is one of the signed parameters, so it has to be in the map before sign is added.
        map.put("type", type);
        map.put("page", page);
        map.put("pageSize", pageSize);
        // Put after every other parameter, since getSignatureValueMap can only see the entries
        // already in the map.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "api/stu2/user/follows2");
		params.put("paramName", map);
        
        LKHttpRequest request = new  LKHttpRequest(params, getNearTeacherHandler()); 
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
	      				// Only code "0" changes the list and page; any other code only ends the
	      				// refresh below.
	      				if (code .equals("0")) {
	    					JSONObject object = job.getJSONObject("rs");  
	    					Gson gson = new GsonBuilder()
	    					.disableHtmlEscaping().create();
	    					// The TypeToken keeps the TeacherModel element type, which erasure
	    					// would otherwise drop from the generic list.
	    					baseModel = gson.fromJson(object.toString(),
	    					new TypeToken<ListBaseModel<TeacherModel>>() {
	    					}.getType());
	    					// Appends rather than replaces, so rows from earlier pages stay; a top
	    					// pull clears the list before its request.
	    					teacherList.addAll(baseModel.list); 
	                       
	    					newproductAdapter.notifyDataSetChanged();
	    					mPullRefreshListView.onRefreshComplete();
	    					// Advanced only after a successful page, so a failed request is sent
	    					// again for the same page.
	    					page+=1;
	    				}
	      				mPullRefreshListView.onRefreshComplete();
					}   catch (JSONException e) {
						e.printStackTrace();
					
					}
				}

			};
		 }
	 
	 /**
	  * Binds teacherList, which the enclosing fragment owns, to grid rows; it keeps no copy, so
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
					convertView = inflater.inflate(R.layout.teacher_list_item, null);
					views = new AdapterViews();
					views.teacher_name=(TextView) convertView.findViewById(R.id.teacher_name);
					views.teacher_image= (ImageView) convertView.findViewById(R.id.teacher_image);
					views.teacher_time= (TextView) convertView.findViewById(R.id.teacher_time);
					views.teacher_address_id= (TextView) convertView.findViewById(R.id.teacher_address_id);
					views.teacher_juli_id= (TextView) convertView.findViewById(R.id.teacher_juli_id);
					views.teacher_rate=(ImageView) convertView.findViewById(R.id.teacher_rate);
					views.course_container=  (LinearLayout) convertView.findViewById(R.id.course_container);
					views.show_course=(NeiborTeacherListView) convertView.findViewById(R.id.show_course);
					convertView.setTag(views);
				} else {
					views = (AdapterViews) convertView.getTag();
				}
				final TeacherModel  model=teacherList.get(position);//根据标签来绑定数据
				// A fresh course adapter is built on every bind, so the nested list shows this
				// teacher's courses even in a recycled row.
				TeacherItemCourseAdatper teacherItemCourseAdapter = new TeacherItemCourseAdatper(context, model.courses); 
				views.show_course.setAdapter(teacherItemCourseAdapter); 
				teacherItemCourseAdapter.notifyDataSetChanged(); 
		    	// Keeps the nested course list from taking focus away from the row.
		    	views.show_course.setFocusable(false);
				views.teacher_name.setText(model.name);
				views.teacher_time.setText("已授"+model.course_time+"课时");
				views.teacher_address_id.setText(model.area_name);
				// The distance is shown exactly as the server sent it, placed inside the label
				// text with a metres suffix.
				views.teacher_juli_id.setText("距我"+model.distance+"米");
				String rate=model.stars;
				 // Values other than "1" to "5", or none, show no stars.
				 switch(rate == null ? "" : rate){
				 case "1":
					 views.teacher_rate.setImageResource(R.drawable.teacher_one);
					 break;
				 case "2":
					 views.teacher_rate.setImageResource(R.drawable.teacher_two);
					 break;
				 case "3":
					 views.teacher_rate.setImageResource(R.drawable.teacher_three);
					 break;
				 case "4": 
					 views.teacher_rate.setImageResource(R.drawable.teacher_four);
					 break;
				 case "5":
					 views.teacher_rate.setImageResource(R.drawable.teacher_five);
					 break;
				 // A rating such as "4.5" matches no case and falls through to here, and clearing
				 // the image keeps a recycled row from showing its previous teacher's stars.
				 default:
					 views.teacher_rate.setImageDrawable(null);
					 break;
				 }
				 convertView.setOnClickListener(new View.OnClickListener() {
					 @Override 
					 public void onClick(View v) {
							Intent intent = new Intent(context,
									TeacherDetailActivity.class);
							// Passes the whole model as an extra, which compiles only because
							// TeacherModel is Serializable or Parcelable.
							intent.putExtra("teacher", model);
							startActivity(intent);
						}
					});
				 
					 // The app icon stands in while loading, for an empty avatar URL and on
					 // failure. resetViewBeforeLoading clears the recycled row's old picture
					 // first, and RGB_565 uses two bytes per pixel instead of four.
					 ImageLoader.getInstance().displayImage(model.avatar,
					 views.teacher_image, new DisplayImageOptions.Builder()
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
				 public TextView teacher_name;
				 public ImageView teacher_image;
				 public TextView teacher_time;
				 public TextView teacher_address_id;
				 public TextView teacher_juli_id;
				 public ImageView teacher_rate;
				 public LinearLayout course_container;
			     public NeiborTeacherListView show_course;
			}   
		
		 }        
                                                       
  }
