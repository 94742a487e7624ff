/*
 * Shows the organization home tab: an auto-scrolling banner, a grid of popular course types and a
 * paged list of nearby organizations for one area. On create it starts a single AMap location fix.
 * The fix handler stores longitude and latitude and asks the server for areas; that response picks
 * the default area, saves its id in shared preferences and loads the banner, the hot types and the
 * first page of organizations. The server handlers refill the shared lists imageUrlList, hotList
 * and teacherList in place and notify the inner adapters, which read those same lists. Choosing
 * another area in the AreaHelper popup reloads everything, and pull-to-refresh either restarts the
 * list or fetches the next page.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CityModel;
import com.lorretix.organization.model.FocusImageModel;
import com.lorretix.organization.model.HotTypeModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.util.ListUtils;
import com.lorretix.organization.util.OnAreaClick;
import com.lorretix.organization.util.ScreenUtil;
import com.lorretix.organization.util.Utils;
import com.lorretix.organization.view.AreaHelper;
import com.lorretix.organization.view.AutoScrollViewPager;
import com.lorretix.organization.view.MyGridView;
import com.lorretix.organization.view.NeiborTeacherListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so the location client set up in initLocation delivers its fix
 * straight to onLocationChanged on this activity.
 */
public class TabIndexOrgActivity extends BaseActivity implements AMapLocationListener{
	private TextView area_name;
	private ImageView index_search;
	private Context context;
	private ImagePagerAdapter imageAdatper;
	private AutoScrollViewPager index_auto_scroll_view;
	private CirclePageIndicator index_indicator;
	private MyGridView index_hot_type;
	private MyGridAdapter gridViewAdapter;
	private AreaHelper select_pop_view;
	/**
	 * Area choices for the AreaHelper popup. The area handler clears and refills this same
	 * instance rather than replacing it, so any holder of the reference sees the new entries.
	 */
	ArrayList<CityModel> cityList = new ArrayList<CityModel>();
	/**
	 * Id of the current area. It is written to shared preferences under "area_id" whenever it
	 * changes and is sent as "area" in the near-organization requests.
	 */
	private String area_id; 
	// 存放顶部轮播图片
	List<FocusImageModel> imageUrlList = new ArrayList<FocusImageModel>();
	/**
	 * Rows shown by NeiborAdapter. The near-organization handlers either replace its contents
	 * (getNearHandler) or append a page to it (getNearTeacherHandler).
	 */
	List<OrgModel> teacherList = new ArrayList<OrgModel>();
	/**
	 * Hot types from the server, followed by one local "more" entry whose id is "0000", which the
	 * grid click handler treats specially.
	 */
	List<HotTypeModel>  hotList = new ArrayList<HotTypeModel>();
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private NeiborAdapter neiborAdapter;
	private NeiborTeacherListView neibor_teacher_list;
	private RadioGroup teacher_tab_group;
	private RadioButton teacher_tab_one,teacher_tab_two;
	/**
	 * Coordinates are kept as strings and stay "0" until a location fix succeeds. They are then
	 * sent unchanged as request parameters.
	 */
	public String lng = "0";
	public String lat = "0";
	private PullToRefreshScrollView scroll_data;
	/**
	 * Last parsed page response. Its totalPage is the bound the pull-up handler checks before
	 * asking for another page.
	 */
	private ListBaseModel<OrgModel> baseModel = new ListBaseModel<OrgModel>();
	// 当前的页码
	public int page = 1;
	// 页大小
	public int pageSize = 10 ;
	/**
	 * Sent as org_type in every near-organization request. Nothing shown here assigns it a value
	 * other than "0".
	 */
	public String org_type =  "0";
	
	private String uid ; 
	private  String token;
	
	/**
	 * Passed to AreaHelper in initEvent. On dismiss it sets window alpha back to 1, undoing the
	 * 0.7 dimming applied when the area name is clicked.
	 */
	public PopupWindow.OnDismissListener MyDisscussListner = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_org_index);
		context = this;
		// initEvent must run after initViews, because it attaches listeners to area_name and
		// index_search, which initViews looks up.
		initLocation();
		initViews();
		initEvent();
		ScreenUtil.px2dip(context, 36);
		Log.i("message", ScreenUtil.px2dip(context, 36)+"");
	} 
	
	public void initLocation(){
		// The location client is built with the application context, and onDestroy releases it.
		locationClient = new AMapLocationClient(this.getApplicationContext());
		// The options request a high-accuracy, one-shot fix that includes address data, so
		// onLocationChanged, and with it doGetArea, runs for a single result.
		locationOption = new AMapLocationClientOption();
		 
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		
	   // 设置定位一次返回 
		locationOption.setOnceLocation(true);
		// 设置进行返回地址信息
		locationOption.setNeedAddress(true);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
	}
	
	
	 
	public void init() {	 
		// Reads the logged-in user id and token from shared preferences. Each falls back to an
		// empty string when the key is absent.
		uid= ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");	
		token  = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	
	public void initDate() {}
	
	public void initEvent() {
		area_name.setOnClickListener(onClickListener);
		index_search.setOnClickListener(onClickListener);
		// The popup is anchored to area_name and is given cityList and the dismiss listener. Its
		// click callback below switches the whole screen to the chosen area.
		select_pop_view = new AreaHelper(context, area_name,
				new OnAreaClick() {
					@Override
					public void onPopupMenuClick(CityModel itemModel) {
						// Shows the chosen area, saves its id under "area_id" and reloads the
						// banner and hot types. It then sets page back to 1 and fetches the first
						// organization page through doGetXiaLA, whose handler replaces the list
						// instead of appending to it.
						area_name.setText(itemModel.name);
						area_id = itemModel.id;
						SharedPreferences.Editor editor=  ApplicationEnvironment.getInstance().getPreferences().edit();
						editor.putString("area_id",area_id);
						editor.commit();
						doGetIndex(itemModel.id);
						// page must be reset before doGetXiaLA, because the page value is read
						// when the request map is built.
						page= 1;
						doGetXiaLA(org_type);
					}
				}, cityList, MyDisscussListner);
	}
	
	public void initViews() {
		scroll_data = (PullToRefreshScrollView) findViewById(R.id.scroll_data);
		scroll_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down empties the list and restarts at page 1 before fetching. This is
				// needed because getNearTeacherHandler appends rows rather than replacing them.
				teacherList.clear();
				neiborAdapter.notifyDataSetChanged();
				page = 1;
				// 下拉刷新
				doGetNearteacher(org_type);
			}
			
			// Each successful load has already advanced page to the next page number. For example,
			// with totalPage 3, after pages 1 to 3 have loaded page is 4, so this shows the
			// last-page toast and ends the refresh without sending a request.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			    //上拉加载数据
				if(page  > baseModel.totalPage){
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					scroll_data.onRefreshComplete();
					return ;
				}
				// Requests the page that page currently points to. On success
				// getNearTeacherHandler appends those rows and increments page.
				doGetNearteacher(org_type);
			}
		});	 
		area_name = (TextView) findViewById(R.id.area_name);
		index_search = (ImageView) findViewById(R.id.index_search);
		index_auto_scroll_view = (AutoScrollViewPager) findViewById(R.id.index_auto_scroll_view);
		index_indicator = (CirclePageIndicator) findViewById(R.id.index_indicator);
		// Sizes the banner at a 16:9 ratio to the screen width. For example, 1080 px wide gives
		// 1080 / 1.777… = 607.5, which the cast truncates to 607 px high.
		double height = (double)getScreenPixel().widthPixels / (16.0/9.0) ;
		ViewGroup.LayoutParams params = index_auto_scroll_view.getLayoutParams();
		params.height = (int)height ;
		index_auto_scroll_view.setLayoutParams(params);
		imageAdatper = new ImagePagerAdapter(context, imageUrlList);
        // The adapter holds imageUrlList itself, so getImageHandler only needs to refill that list
        // and call notifyDataSetChanged to update the banner.
        index_auto_scroll_view.setAdapter(imageAdatper);
        index_indicator.setViewPager(index_auto_scroll_view);
        // Auto-scroll starts here, and the following call sets the page interval to 4000 ms.
        index_auto_scroll_view.startAutoScroll();
        index_auto_scroll_view.setInterval(4000);
        index_auto_scroll_view.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        
        gridViewAdapter = new MyGridAdapter(context);
        index_hot_type = (MyGridView) findViewById (R.id.index_hot_type);
        index_hot_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid positions match hotList indexes. The trailing "0000" entry opens the full
				// category screen, and any other entry passes its HotTypeModel to the teacher
				// selection screen.
				HotTypeModel model = hotList.get(position);
				
				if(model.id.equals("0000")){
					Intent intent = new Intent(context,CourseCategoryActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context,TeacherSelectListActivity.class);
					intent.putExtra("hot_type", model);
					startActivity(intent);	
				}
				
			}
		});
        index_hot_type.setAdapter(gridViewAdapter);
        
        neiborAdapter = new NeiborAdapter(context);
        neibor_teacher_list = (NeiborTeacherListView) findViewById(R.id.neibor_teacher_list);
        neibor_teacher_list.setFocusable(false);
        neibor_teacher_list.setAdapter(neiborAdapter);
        
        teacher_tab_group = (RadioGroup) findViewById(R.id.teacher_tab_group);
        teacher_tab_one = (RadioButton) findViewById(R.id.teacher_tab_one);
        teacher_tab_two = (RadioButton) findViewById(R.id.teacher_tab_two);
        teacher_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					break;
				}
			}
		});
        teacher_tab_group.check(R.id.teacher_tab_one);
	}
	
	
	/**
	 * Dims the window to bgAlpha, expected in the 0.0–1.0 range, and adds FLAG_DIM_BEHIND before
	 * applying the changed attributes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	

	
	/**
	 * Handles the area label and the search icon. The area branch opens the popup and dims the
	 * window to 0.7; MyDisscussListner restores it when the popup closes.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//切换区域
			case R.id.area_name:
				// select_pop_view is created in initEvent, which runs after this listener is
				// attached to its views in onCreate.
				if (select_pop_view != null) {
					select_pop_view.showMenu();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
				}
				break;
			case R.id.index_search:
				startActivity(new Intent(context, HotSearchActivity.class));
				break;
			}
		}
	};
	
	 
	@Override
	protected void onResume() {
		 super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁时，停止定位并销毁定位
		if(locationClient != null){
			// Stops and releases the location client. Setting the fields to null lets the null
			// check skip this block on any later call.
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
 
	
	/**
	 * A message with what == 1 is expected to carry an AMapLocation in obj, which is passed to
	 * Utils.getLocationStr.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AMapLocation loc = (AMapLocation) msg.obj;
				Utils.getLocationStr(loc);
				break;
			}
		}
	};
	
	
	
	/**
	 * Sends a login request in the same shape every request here uses: the parameters are nested
	 * under "paramName" next to the endpoint under "methodName", then run through a new
	 * LKHttpRequestQueue.
	 */
	private void doLogin() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/login2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	/**
	 * For this endpoint a code of "1" counts as success. Any other code shows the server's msg in
	 * a toast, and JSON that cannot be parsed is only printed.
	 */
	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg  = jobj.getString("msg");
					if(!code.equals("1")){
						 Toast.makeText(TabIndexOrgActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


	// 定位监听
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// A null fix is ignored. When the error code is non-zero the coordinates keep their
		// previous values, "0" at first, but the area request is still sent.
		if (loc != null) {
			if (0 == loc.getErrorCode()) {
				lng = String.valueOf(loc.getLongitude());
				lat = String.valueOf(loc.getLatitude()); 
			}
			 doGetArea();
		}
	}
	
	// 获取当前地址
	private void doGetArea(){
		// A TreeMap keeps the parameter keys in sorted order. The coordinates are sent under the
		// keys "lng" and "lan".
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("lng", lng);
		map.put("lan", lat);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/area");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getAreaHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {
					public void onComplete() {
						super.onComplete();
					}
				});
	}
	/**
	 * On code "0" this parses "rs" into the area list, chooses the selected area, persists its id
	 * and starts loading the index data and the first organization page.
	 */
	private LKAsyncHttpResponseHandler getAreaHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					 if(code.equals("0")){
						 JSONArray array =  job.getJSONArray("rs");
						 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						 // Gson is built with HTML escaping disabled, and the same setup is used
						 // in every handler in this class.
						 ArrayList<CityModel> cList = gson.fromJson(array.toString(), new TypeToken<ArrayList<CityModel>>(){}.getType());
						 cityList.clear();
						 cityList.addAll(cList);
						 // Relies on "rs" holding at least one area, since entry 0 is the fallback
						 // when no area is marked as default.
						 CityModel selectModel = cList.get(0);
						 // If several entries are marked is_default "1", the last one wins; with
						 // none marked, the first entry stays.
						 for(int i = 0 ; i < cList.size() ; i++){
							 CityModel model = cList.get(i);
							 if("1".equals(model.is_default)){
								 selectModel = model;
							 }
						 }
						 //切换区域放到缓存中第一次定位的时候需要设置为默认的区域
						 area_name.setText(selectModel.name);
						 area_id = selectModel.id;
						 SharedPreferences.Editor editor=  ApplicationEnvironment.getInstance().getPreferences().edit();
						 editor.putString("area_id", area_id);
						 editor.commit();
						 // 第一次进来根据定位获取区域的id 之后通过点击切换加载数据
						 doGetIndex(selectModel.id);
						 doGetNearteacher(org_type);
					 }
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	// 获取区域中的所有数据
	   private void doGetIndex(String area_id){
			// Sends the banner request and the hot-type request in one queue for the given area.
			// Each request has its own handler, which fills its own list.
			TreeMap<String, Object> focusmap = new TreeMap<String, Object>();
			focusmap.put("area", area_id);
			focusmap.put("is_org", "1");
			HashMap<String, Object> mapend = new HashMap<String, Object>();
			mapend.put("methodName", "api/stu2/index/focus");
			mapend.put("paramName", focusmap);
		 
			LKHttpRequest req1 = new LKHttpRequest(mapend, getImageHandler());
			
			TreeMap<String, Object> hotTypemap = new TreeMap<String, Object>();
			hotTypemap.put("area", area_id);
			HashMap<String, Object> mapend2 = new HashMap<String, Object>();
			mapend2.put("methodName", "api/stu2/index/hot_type");
			mapend2.put("paramName", hotTypemap);
			LKHttpRequest req2 = new LKHttpRequest(mapend2, getHotTypeHandler());
			
			new LKHttpRequestQueue().addHttpRequest(req1,req2).executeQueue("正在登录请稍候...",
					new LKHttpRequestQueueDone() {
						public void onComplete() {
							super.onComplete();
						}
					});
		}
	   
	   
	   
	   /**
	    * Builds the same near_org request as doGetNearteacher, with area, coordinates, org_type,
	    * page and pageSize. The difference is that its response goes to getNearHandler, which
	    * replaces the list.
	    */
	   private void doGetXiaLA(String org_type){
		   TreeMap<String, Object> nearTeachermap = new TreeMap<String, Object>();
		   nearTeachermap.put("area", area_id);
		   nearTeachermap.put("lon", lng);
		   nearTeachermap.put("lat", lat);
		   nearTeachermap.put("org_type", org_type);
		   nearTeachermap.put("page",page);
		   nearTeachermap.put("pageSize", pageSize);
		   HashMap<String, Object> mapend = new HashMap<String, Object>();
		   mapend.put("methodName", "api/stu2/index/near_org");
		   mapend.put("paramName", nearTeachermap);
		   
		   LKHttpRequest req = new LKHttpRequest(mapend, getNearHandler());
		   
		   new LKHttpRequestQueue().addHttpRequest(req).executeQueue(null,
					new LKHttpRequestQueueDone() {
						public void onComplete() {
							super.onComplete();
						}
					});
	   }
	   
	   
	   /**
	    * On code "0" this clears teacherList, fills it from rs.list and saves the page info in
	    * baseModel. It then ends the refresh spinner and advances page, so the next pull-up asks
	    * for the following page.
	    */
	   private LKAsyncHttpResponseHandler getNearHandler() {
			return new LKAsyncHttpResponseHandler() {
				@Override
				public void successAction(Object obj) {
					String json = (String)obj;
					try {
						JSONObject job = new JSONObject(json);
						String code = job.getString("code");
						String msg = job.getString("msg");
						
						if(code.equals("0")){
							 JSONObject  object = job.getJSONObject("rs");
							 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
							 teacherList.clear();
							 baseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<OrgModel>>(){}.getType());
							 teacherList.addAll(baseModel.list);
							 neiborAdapter.notifyDataSetChanged();
							 scroll_data.onRefreshComplete();
							 // After the first page loads page becomes 2, which is the page the
							 // next pull-up will request.
							 page ++;
						}else{
							Toast.makeText(TabIndexOrgActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	   
	   /**
	    * Requests one page of nearby organizations. The response handler appends to the list, so
	    * callers reset page and clear the list first when they want to start over.
	    */
	   private void doGetNearteacher(String org_type){
		   TreeMap<String, Object> nearTeachermap = new TreeMap<String, Object>();
		   nearTeachermap.put("area", area_id);
		   nearTeachermap.put("lon", lng);
		   nearTeachermap.put("lat", lat);
		   nearTeachermap.put("org_type", org_type);
		   nearTeachermap.put("page",page);
		   nearTeachermap.put("pageSize", pageSize);
		   HashMap<String, Object> mapend = new HashMap<String, Object>();
		   mapend.put("methodName", "api/stu2/index/near_org");
		   mapend.put("paramName", nearTeachermap);
		   
		   LKHttpRequest req = new LKHttpRequest(mapend, getNearTeacherHandler());
		   
		   new LKHttpRequestQueue().addHttpRequest(req).executeQueue(null,
					new LKHttpRequestQueueDone() {
						public void onComplete() {
							super.onComplete();
						}
					});
	   }
	   
	   /**
	    * On code "0" this replaces the banner models with the parsed "rs" array and refreshes the
	    * pager adapter. Any other code leaves the current banner unchanged.
	    */
	   private LKAsyncHttpResponseHandler getImageHandler() {
			return new LKAsyncHttpResponseHandler() {
				@Override
				public void successAction(Object obj) {
					String json = (String)obj;
					try {
						JSONObject job = new JSONObject(json);
						String code = job.getString("code");
						if(code.equals("0")){
							 JSONArray  array = job.getJSONArray("rs");
							 imageUrlList.clear();
							 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
							 imageUrlList.addAll(gson.fromJson(array.toString(), new TypeToken<ArrayList<FocusImageModel>>(){}.getType()));
							 imageAdatper.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	   
	   /**
	    * On code "0" this replaces hotList with the server types and then appends the local "more"
	    * entry, so that entry is always the last grid cell.
	    */
	   private LKAsyncHttpResponseHandler getHotTypeHandler() {
			return new LKAsyncHttpResponseHandler() {
				@Override
				public void successAction(Object obj) {
					String json = (String)obj;
					try {
						JSONObject job = new JSONObject(json);
						String code = job.getString("code");
						if(code.equals("0")){
							 JSONArray  array = job.getJSONArray("rs");
							 hotList.clear();
							 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
							 hotList.addAll(gson.fromJson(array.toString(), new TypeToken<ArrayList<HotTypeModel>>(){}.getType()));
							 HotTypeModel model = new HotTypeModel();
							 model.id = "0000";
							 model.cat_name = "更多";
							 model.pic = "drawable://" + R.drawable.more;
							 hotList.add(model);
							 gridViewAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	   
	  
	   /**
	    * On success this appends the page to teacherList, keeps its page info in baseModel and
	    * increments page. The refresh spinner is ended on both success and server error.
	    */
	   private LKAsyncHttpResponseHandler getNearTeacherHandler() {
			return new LKAsyncHttpResponseHandler() {
				@Override
				public void successAction(Object obj) {
					String json = (String)obj;
					try {
						JSONObject job = new JSONObject(json);
						String code = job.getString("code");
						String msg = job.getString("msg");
						if(code.equals("0")){
							 JSONObject  object = job.getJSONObject("rs");
							 Gson gson = new GsonBuilder().disableHtmlEscaping().create();
							 baseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<OrgModel>>(){}.getType());
							 teacherList.addAll(baseModel.list);
							 neiborAdapter.notifyDataSetChanged();
							 scroll_data.onRefreshComplete();
							 page ++;
						}else{
							Toast.makeText(TabIndexOrgActivity.this, msg, Toast.LENGTH_SHORT).show();
							scroll_data.onRefreshComplete();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}
	   
	
	/**
	 * Grid adapter that reads the outer hotList directly. Its count and items always reflect the
	 * list's current contents after notifyDataSetChanged.
	 */
	public class MyGridAdapter extends BaseAdapter {	 
		private LayoutInflater inflater;
		private Activity context;
		
		public MyGridAdapter(Context context) {
			this.context = (Activity)context;
			this.inflater = LayoutInflater.from(context);
		}
		 
		@Override
		public int getCount() {
			return hotList.size();
		}

		@Override
		public Object getItem(int location) {
			return hotList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views;
			// Inflated cells keep their child views in an AdapterViews tag, so recycled cells skip
			// the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hot_type_item,null);
				views = new AdapterViews(); 
				views.hot_name = (TextView) convertView.findViewById(R.id.hot_type_name_id);
				views.hot_image = (ImageView) convertView.findViewById(R.id.hot_type_image);
				views.hot_bg = (LinearLayout)convertView.findViewById(R.id.hot_type_bg_id);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			HotTypeModel hotType = hotList.get(position);
			views.hot_name.setText(hotType.cat_name);
			// Missing, failing or still-loading images show the app_tubiao drawable. Images are
			// cached on disk, decoded as RGB_565 and faded in over 100 ms.
			ImageLoader.getInstance().displayImage(hotType.pic, views.hot_image,
					new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.app_tubiao)
					.showImageOnFail(R.drawable.app_tubiao)
					.showImageOnLoading(R.drawable.app_tubiao)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build(), new SimpleImageLoadingListener());		
			return convertView;
		}
		
		public class  AdapterViews {
			public   TextView  hot_name;
			public   LinearLayout hot_bg;
			public   ImageView  hot_image;
		}
	}
	
	
	/**
	 * Banner pager adapter over the shared imageUrlList. With looping off, its count is the list's
	 * current size.
	 */
	public class ImagePagerAdapter extends  RecyclingPagerAdapter  {
	    private Context context;
	    private List<FocusImageModel> imageIdList;
	    private  boolean isInfiniteLoop;
	    private LayoutInflater inflater;
	    private int size;
	    public ImagePagerAdapter(Context context, List<FocusImageModel> imageIdList) {
	        this.context = context;
	        this.imageIdList = imageIdList;
	        this.size = ListUtils.getSize(imageIdList);
	        isInfiniteLoop = false;
	        this.inflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public int getCount() {
	        // When looping is on, the count is Integer.MAX_VALUE so the pager can keep scrolling.
	        // Otherwise it is the current list size, read through ListUtils.getSize.
	        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageIdList);
	    }
	    
	    /**
	     * When looping is on, this wraps a virtual position into the list range using the size
	     * recorded in the constructor, for example 10 % 4 = 2. When looping is off the position is
	     * returned unchanged.
	     */
	    private int getPosition(int position) {
	        return isInfiniteLoop ? position % size : position;
	    }
	    
		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.index_image_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.image_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			FocusImageModel model = imageIdList.get(position);
			ImageLoader.getInstance().displayImage(model.pic, holder.imageView,
					new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.app_tubiao)
					.showImageOnFail(R.drawable.app_tubiao)
					.showImageOnLoading(R.drawable.app_tubiao)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build(), new SimpleImageLoadingListener());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
	 
	    
	    public boolean  isInfiniteLoop(){
			 return isInfiniteLoop;
		}
		 
		public ImagePagerAdapter  setInfiniteLoop(boolean isInfiniteLoop){
			this.isInfiniteLoop = isInfiniteLoop ;
			return this;
		}
	     
	    private class  ViewHolder{
	    	 ImageView imageView;
	     }
	  
	}
	
	/**
	 * List adapter that reads the outer teacherList for its rows. It shows each organization's
	 * name, counts, address, distance, logo and star image.
	 */
	public class NeiborAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		
		public NeiborAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViews views;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_list_item,null);
				views = new AdapterViews(); 
				views.org_name = (TextView) convertView.findViewById(R.id.org_name);
				views.teacher_num = (TextView) convertView.findViewById(R.id.teacher_num);
				views.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
				views.org_addr = (TextView) convertView.findViewById(R.id.org_addr);
				views.distance = (TextView) convertView.findViewById(R.id.distance);
				views.org_image = (ImageView) convertView.findViewById(R.id.org_image);
				views.org_star = (ImageView) convertView.findViewById(R.id.org_star);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			final OrgModel orgModel = teacherList.get(position);
		
			views.org_name.setText(orgModel.name);
			// The teacher and comment counts are wrapped in fixed Chinese labels with the number
			// placed inside the parentheses.
			views.teacher_num.setText("师资力量("+orgModel.tch_num+"人)");
			views.comment_num.setText("评论("+orgModel.comments_num+"条)");
			views.org_addr.setText(orgModel.detail_addr);
			views.distance.setText(orgModel.near_distance);
			// Star values "1" to "5" each choose a matching drawable. A null value or any other
			// value leaves the star image unchanged.
			String rate = orgModel.stars;
			if(rate != null){
				switch (rate) {
				case "1":
					views.org_star.setImageResource(R.drawable.teacher_one);
					break;
				case "2":
					views.org_star.setImageResource(R.drawable.teacher_two);
					break;
				case "3":
					views.org_star.setImageResource(R.drawable.teacher_three);
					break;
				case "4":
					views.org_star.setImageResource(R.drawable.teacher_four);
					break;
				case "5":
					views.org_star.setImageResource(R.drawable.teacher_five);
					break;
	
				default:
					break;
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login state is re-read from preferences on each click. An empty user_id
					// opens the login screen, and otherwise the organization's id is passed to the
					// detail screen.
					uid= ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");	
					if(uid.length() == 0){
						Intent intent = new Intent(context,NewLoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context,OrgDetailActivityFragment.class); 
						intent.putExtra("id",orgModel.id);
						startActivity(intent);
					}
				}
			});
			
			ImageLoader.getInstance().displayImage(orgModel.logo, views.org_image,
					new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.app_tubiao)
					.showImageOnFail(R.drawable.app_tubiao)
					.showImageOnLoading(R.drawable.app_tubiao)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build(), new SimpleImageLoadingListener());		
			return convertView;
		}
		
		public class  AdapterViews {
			public TextView org_name,teacher_num,comment_num,org_addr,distance;
			public ImageView org_image,org_star;
		}
	}
	
}
