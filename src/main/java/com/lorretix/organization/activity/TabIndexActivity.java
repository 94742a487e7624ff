/*
 * Builds the home tab and fills it from the server, starting from one location fix. The AMap
 * client gets a single fix and calls onLocationChanged. That posts the coordinates to the area
 * endpoint, and the area handler picks an area, stores its id in preferences, loads the focus
 * banner and hot categories, and requests the first page of nearby entries. Three inner adapters
 * read the activity's shared lists (imageUrlList, hotList, teacherList) directly; each response
 * handler edits those lists in place and then notifies its adapter. The fields page and baseModel
 * carry paging state between requests, pull-to-refresh gestures and area changes from the popup.
 * initViews must run before initEvent, which attaches listeners to views looked up there.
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
import android.widget.ScrollView;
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
import com.lorretix.organization.adapter.TeacherItemCourseAdatper;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CityModel;
import com.lorretix.organization.model.CourseModel;
import com.lorretix.organization.model.FocusImageModel;
import com.lorretix.organization.model.HotTypeModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.TeacherModel;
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
 * Implements AMapLocationListener so that the location client set up in initLocation delivers its
 * fix straight to onLocationChanged.
 */
public class TabIndexActivity extends BaseActivity implements
		AMapLocationListener {

	private ImageView index_search;
	private TextView area_name;
	private AutoScrollViewPager index_auto_scroll_view;
	private CirclePageIndicator index_indicator;
	private MyGridView index_hot_type;
	private PullToRefreshScrollView scroll_data;

	/**
	 * Holds one row per entry in teacherList; the rows are built by NeiborAdapter.
	 */
	private NeiborTeacherListView neibor_teacher_list;
	/* adapter */
	private MyGridAdapter gridViewAdapter;
	private ImagePagerAdapter imageAdatper;
	private NeiborAdapter neiborAdapter;

	/**
	 * Filled only by init(), from preferences, with "" when either key is absent.
	 */
	private String token, uid;
	/**
	 * The same list object is passed to AreaHelper in initEvent. The area handler therefore clears
	 * and refills it in place instead of assigning a new list.
	 */
	ArrayList<CityModel> cityList = new ArrayList<CityModel>();
	/**
	 * Read directly by ImagePagerAdapter. The focus handler replaces its contents in place.
	 */
	List<FocusImageModel> imageUrlList = new ArrayList<FocusImageModel>();
	/**
	 * Read directly by NeiborAdapter. Near-org responses append to it, while a pull-down or an
	 * area change clears it first.
	 */
	List<TeacherModel> teacherList = new ArrayList<TeacherModel>();
	/**
	 * Read directly by MyGridAdapter and by the grid click handler. After a successful hot-type
	 * load, its last entry is the synthetic "more" item with id "0000".
	 */
	List<HotTypeModel> hotList = new ArrayList<HotTypeModel>();
	private Context context;

	/**
	 * Created in initEvent; the click listener checks it for null before opening the popup.
	 */
	private AreaHelper select_pop_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_index);
		context = this;
		// Location starts before the views are looked up. The fix arrives later through the
		// listener callback.
		initLocation();
		initViews();
		// Must follow initViews, because it calls setOnClickListener on area_name and
		// index_search, which stay null until initViews assigns them.
		initEvent();
		// The converted value is only logged and is used nowhere else.
		int height = ScreenUtil.px2dip(context, 36);
		Log.i("message",height+"");

	}




	/**
	 * Configures a one-shot, high-accuracy fix that includes address data. The client uses the
	 * application context so it does not hold the activity itself. The result arrives in
	 * onLocationChanged.
	 */
	public void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setOnceLocation(true);//只须定位一次
        //获取地址
        locationOption.setNeedAddress(true);//设置是否需要显示地址信息
        locationClient.setLocationListener(this);
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		//启动定位
		locationClient.startLocation();
		// Sends message 0. mHandler only acts on what == 1, so this message falls through to the
		// default branch.
		mHandler.sendEmptyMessage(0);
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");

	}

	/**
	 * Fills the three lists with fixed entries: 10 focus images sharing one picture URL, 8 hot
	 * types named by their index, and 10 teachers with 2 courses each. Nothing here notifies the
	 * adapters.
	 */
	public void initDate() {
		for (int i = 0; i < 10; i++) {
			FocusImageModel model = new FocusImageModel();
			model.pic = "http://banbao.chazidian.com/uploadfile/2016-01-25/s145368924044608.jpg";
			imageUrlList.add(model);
		}
		for (int i = 0; i < 8; i++) {
			HotTypeModel model = new HotTypeModel();
			model.pic = "http://banbao.chazidian.com/uploadfile/2016-01-25/s145368924044608.jpg";
			model.cat_name = "asdfas"+i;
			hotList.add(model);
		}

		for (int i = 0; i < 10; i++) {
			TeacherModel teacher = new TeacherModel();
			teacher.name = "zhagnan" + i;
			ArrayList<CourseModel> courselist = new ArrayList<CourseModel>();
			for (int k = 0; k < 2; k++) {
				CourseModel course = new CourseModel();
				course.cat_name = "语文" + k;
				course.stu_price = "sd" + k;
				courselist.add(course);
			}
			teacher.courses = courselist;
			teacherList.add(teacher);
		}

	}

	public void initEvent() {
		area_name.setOnClickListener(onClickListener);
		index_search.setOnClickListener(onClickListener);
		// The popup is anchored to area_name and lists cityList. MyDisscussListner restores the
		// window alpha when the popup closes.
		select_pop_view = new AreaHelper(context, area_name,
				new OnAreaClick() {

					@Override
					public void onPopupMenuClick(CityModel itemModel) {
						area_name.setText(itemModel.name);
						// Must be set before doGetNearteacher, because that method reads the field
						// area_id, not a parameter.
						area_id = itemModel.id;
						SharedPreferences.Editor editor = ApplicationEnvironment
								.getInstance().getPreferences().edit();
						editor.putString("area_id", area_id);
						editor.commit();
						doGetIndex(itemModel.id);
						teacherList.clear();
						neiborAdapter.notifyDataSetChanged();
						// Reset before the request because doGetNearteacher sends the current page
						// value.
						page = 1;
						doGetNearteacher();
					}
				}, cityList, MyDisscussListner);

	}

	public void initViews() {
		
		scroll_data = (PullToRefreshScrollView) findViewById(R.id.scroll_data);
		scroll_data
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clearing before the request lets the first-page response, which
						// getNearTeacherHandler appends, rebuild the list from scratch.
						teacherList.clear();
						neiborAdapter.notifyDataSetChanged();
						page =1;
						doGetNearteacher();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// page is the next page to request, since it is incremented after each
						// successful load. With totalPage 3, three successful loads leave page at
						// 4, and 4 > 3 shows the last-page toast.
						if(page > baseModel.totalPage){
							Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
							// No request is sent on this branch, so the refresh indicator has to
							// be stopped here.
							scroll_data.onRefreshComplete();
						}else{
							doGetNearteacher();
						}
					}
				});

		area_name = (TextView) findViewById(R.id.area_name);
		index_search = (ImageView) findViewById(R.id.index_search);
		
		//初始化广告
		index_auto_scroll_view = (AutoScrollViewPager) findViewById(R.id.index_auto_scroll_view);
		index_indicator = (CirclePageIndicator) findViewById(R.id.index_indicator);
		double screenWidth = getScreenPixel().widthPixels;
		// Sets the banner height for a 16:9 ratio. For example, a screen 1080 px wide gives 1080 /
		// 1.777... = 607.5, which the cast at the next step truncates to 607.
		double widthRange = screenWidth / (16.0 / 9.0);
		ViewGroup.LayoutParams params = index_auto_scroll_view.getLayoutParams();
		params.height = (int) widthRange;
		index_auto_scroll_view.setLayoutParams(params);

		// The adapter gets the same imageUrlList object, so the handler's clear, addAll and notify
		// calls show up in the pager.
		imageAdatper = new ImagePagerAdapter(context, imageUrlList);
		index_auto_scroll_view.setAdapter(imageAdatper);

		index_indicator.setViewPager(index_auto_scroll_view);
		index_auto_scroll_view.startAutoScroll();
		// Switches pages every 4000 ms.
		index_auto_scroll_view.setInterval(4000);
		index_auto_scroll_view.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);

		//初始化热门类目
		gridViewAdapter = new MyGridAdapter(context);
		index_hot_type = (MyGridView) findViewById(R.id.index_hot_type);
		
		index_hot_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes hotList directly, because the grid adapter's rows map
				// one-to-one onto that list.
				HotTypeModel model = hotList.get(position);
				// "0000" is the id the hot-type handler gives to its appended "more" entry. That
				// entry opens the full category screen, while every other entry passes its model
				// under "hot_type".
				if (model.id.equals("0000")) {
					Intent intent = new Intent(context,
							CourseCategoryActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							TeacherSelectListActivity.class);
					intent.putExtra("hot_type", model);
					startActivity(intent);
				}

			}
		});
		index_hot_type.setAdapter(gridViewAdapter);
		
		//初始化附近机构列表
		neiborAdapter = new NeiborAdapter(context);

		neibor_teacher_list = (NeiborTeacherListView) findViewById(R.id.neibor_teacher_list);
		// Keeps the embedded list from taking focus inside the scroll view.
		neibor_teacher_list.setFocusable(false);
		neibor_teacher_list.setAdapter(neiborAdapter);
	}

	/***设置窗口背景透明度**/  
    public void backgroundAlpha(float bgAlpha)  
    {  
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.alpha = bgAlpha; // 0.0-1.0  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
        getWindow().setAttributes(lp);  
    }  

    @Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The fields are nulled after destroy, so the null check stops a second destroy call on
    	// the same client.
    	if(null != locationClient){
    		locationClient.onDestroy();
    		locationClient = null;
    		locationOption = null;
    	}
    }
    /*****************网络请求*****************/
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
					@Override
					public void onComplete() {
						super.onComplete();

					}
				});
	}

	private LKAsyncHttpResponseHandler getLoginHandler() {

		// This handler treats code "1" as success, while the other handlers here accept "0". Any
		// other code shows msg in a toast, and a parse error is only printed.
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (!code.equals("1")) {
						Toast.makeText(TabIndexActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * Sends longitude under "lng" and latitude under "lan". Both are "" when no fix has succeeded.
	 * The TreeMap keeps the parameters sorted by key.
	 */
	private void doGetArea() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("lng", lng);
		map.put("lan", lat);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/area");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getAreaHandler());

		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
				"正在登录请稍候...", new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	/**
	 * Set by the area handler or by a popup selection, saved under "area_id", and sent as "area"
	 * by doGetNearteacher.
	 */
	private String area_id;

	private LKAsyncHttpResponseHandler getAreaHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				// Acts only when code is "0". Any other code is ignored without a message, and a
				// JSON error is only printed.
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONArray array = job.getJSONArray("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						ArrayList<CityModel> list = gson.fromJson(
								array.toString(),
								new TypeToken<ArrayList<CityModel>>() {
								}.getType());
						// Refilled in place so the list already handed to AreaHelper stays the
						// same object.
						cityList.clear();
						cityList.addAll(list);
						// The rs array must hold at least one entry, because element 0 is read
						// before the default search runs.
						CityModel selectModel = list.get(0);
						// If several entries have is_default "1", the last one wins; with none
						// marked, the first entry stays, as on the home tab.
						for (int i = 0; i < list.size(); i++) {
							CityModel model = list.get(i);
							if ("1".equals(model.is_default)) {
								selectModel = model;
							}
						}
						area_name.setText(selectModel.name);
						area_id = selectModel.id;
						SharedPreferences.Editor editor = ApplicationEnvironment
								.getInstance().getPreferences().edit();
						editor.putString("area_id", area_id);
						editor.commit();
						// Starts the banner and category load and the first nearby-entry page one
						// after the other. Each uses its own queue and handler.
						doGetIndex(selectModel.id);
						doGetNearteacher();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * The parameter hides the field of the same name. Both requests run in one queue, and each
	 * fills its own list through its own handler.
	 */
	private void doGetIndex(String area_id) {
		TreeMap<String, Object> focusmap = new TreeMap<String, Object>();
		focusmap.put("area", area_id);
		// Asks the focus endpoint for the is_org variant, which applies only to the banner and not
		// to the hot_type request.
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

		new LKHttpRequestQueue().addHttpRequest(req1, req2).executeQueue(
				"正在登录请稍候...", new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	/**
	 * Sends the field area_id with the coordinates and the paging fields under the keys "lon" and
	 * "lat". It passes null where the other requests pass a message text.
	 */
	private void doGetNearteacher() {
		TreeMap<String, Object> nearTeachermap = new TreeMap<String, Object>();
		nearTeachermap.put("area", area_id);
		nearTeachermap.put("lon", lng);
		nearTeachermap.put("lat", lat);
		nearTeachermap.put("page", page);
		nearTeachermap.put("pageSize", pageSize);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/index/near_org");
		mapend.put("paramName", nearTeachermap);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getNearTeacherHandler());

		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getImageHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONArray array = job.getJSONArray("rs");
						// Cleared only after code "0", so a failed response leaves the current
						// banner images in place.
						imageUrlList.clear();
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						imageUrlList.addAll(gson.fromJson(
								array.toString(),
								new TypeToken<ArrayList<FocusImageModel>>() {
								}.getType()));
						imageAdatper.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private LKAsyncHttpResponseHandler getHotTypeHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONArray array = job.getJSONArray("rs");
						hotList.clear();
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						hotList.addAll(gson.fromJson(array.toString(),
								new TypeToken<ArrayList<HotTypeModel>>() {
								}.getType()));
						// After the parsed categories, a "more" cell is always appended. For
						// example, 7 categories from the server produce 8 grid cells, and the last
						// one has id "0000".
						HotTypeModel model = new HotTypeModel();
						model.id = "0000";
						model.cat_name = "更多";
						model.pic = "drawable://"+R.drawable.more;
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
	 * Replaced by each successful near-org response. Its totalPage is what the pull-up handler
	 * compares page against.
	 */
	private ListBaseModel<TeacherModel> baseModel = new ListBaseModel<TeacherModel>();
	private LKAsyncHttpResponseHandler getNearTeacherHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					String msg = job.getString("msg");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						baseModel = gson.fromJson(object.toString(),
								new TypeToken<ListBaseModel<TeacherModel>>() {
								}.getType());
						// Appends rather than replaces, which is what builds up the pages. A
						// pull-down or an area change clears the list before asking for page 1.
						teacherList.addAll(baseModel.list);
						neiborAdapter.notifyDataSetChanged();
						scroll_data.onRefreshComplete();
						// Advanced only on success, so a failed page is requested again on the
						// next pull-up. Example: a successful page-1 load sets page to 2.
						page++;
					} else {
						Toast.makeText(TabIndexActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						// Every branch, including the parse-error branch, stops the refresh
						// indicator so the pull gesture does not stay stuck.
						scroll_data.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					scroll_data.onRefreshComplete();
				}
			}
		};
	}

	/**************** adapter *******************/
	public class ImagePagerAdapter extends RecyclingPagerAdapter {
		private Context context;
		private List<FocusImageModel> imageIdList;

		/**
		 * The list size at construction. Only getPosition uses it, and only when the infinite loop
		 * is on.
		 */
		private int size;
		private boolean isInfiniteLoop;
		private LayoutInflater inflater;

		public ImagePagerAdapter(Context context,
				List<FocusImageModel> imageIdList) {
			this.context = context;
			this.imageIdList = imageIdList;
			this.size = ListUtils.getSize(imageIdList);
			// With the loop off, getCount returns the real list size and positions map one-to-one.
			isInfiniteLoop = false;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Infinite loop
			return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(imageIdList);
		}

		/**
		 * get really position
		 * 
		 * @param position
		 * @return
		 */
		private int getPosition(int position) {
			// In loop mode this wraps the virtual position. With size 10, position 23 maps to 3.
			return isInfiniteLoop ? position % size : position;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.index_image_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.image_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// FIT_XY stretches each picture to fill the fixed 16:9 banner frame.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			FocusImageModel model = imageIdList.get(position);

			// The app_tubiao drawable is shown while loading, on failure and for an empty URI.
			// Images are cached on disk, decoded as RGB_565 and faded in over 100 ms.
			ImageLoader.getInstance().displayImage(model.pic, holder.imageView,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),// 设置渐显的显示器
					new SimpleImageLoadingListener());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return view;
		}

		public boolean isInfiniteLoop() {
			return isInfiniteLoop;
		}

		/**
		 * Returns the adapter so calls can be chained.
		 */
		public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}

		private class ViewHolder {

			ImageView imageView;
		}

	}

	public class MyGridAdapter extends BaseAdapter {

		private Activity context;
		private LayoutInflater inflater;

		public MyGridAdapter(Context context) {
			// The constructor takes a Context but casts it to Activity, so the caller must pass an
			// Activity.
			this.context = (Activity) context;
			inflater = LayoutInflater.from(context);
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

			// Inflates a cell only when no recycled view is offered, and stores the looked-up
			// children in the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hot_type_item, null);
				views = new AdapterViews();
				views.hot_name = (TextView) convertView
						.findViewById(R.id.hot_type_name_id);
				views.hot_image = (ImageView) convertView
						.findViewById(R.id.hot_type_image);
				views.hot_bg = (LinearLayout) convertView
						.findViewById(R.id.hot_type_bg_id);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}

			HotTypeModel model = hotList.get(position);
			views.hot_name.setText(model.cat_name);
			ImageLoader.getInstance().displayImage(model.pic, views.hot_image,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),// 设置渐显的显示器
					new SimpleImageLoadingListener());
			return convertView;
		}

		public class AdapterViews {
			public LinearLayout hot_bg;
			public ImageView hot_image;
			public TextView hot_name;
		}

	}

	public class NeiborAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public NeiborAdapter(Context context) {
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
			AdapterViews views;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.teacher_list_item, null);
				views = new AdapterViews();
				views.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
				views.teacher_image = (ImageView) convertView.findViewById(R.id.teacher_image);
				views.teacher_time = (TextView) convertView.findViewById(R.id.teacher_time);
				views.teacher_address_id = (TextView) convertView.findViewById(R.id.teacher_address_id);
				views.teacher_juli_id = (TextView) convertView.findViewById(R.id.teacher_juli_id);
				views.teacher_rate = (ImageView) convertView.findViewById(R.id.teacher_rate);
				views.course_container = (LinearLayout) convertView.findViewById(R.id.course_container);
				views.show_course = (NeiborTeacherListView) convertView.findViewById(R.id.show_course);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}

			final TeacherModel model = teacherList.get(position);
			// A new course adapter is built on every bind, so a recycled row shows the courses of
			// the teacher now at this position and not those of the previous one.
			TeacherItemCourseAdatper teacherItemCourseAdapter = new TeacherItemCourseAdatper(
					context, model.courses);
			views.show_course.setAdapter(teacherItemCourseAdapter);
			teacherItemCourseAdapter.notifyDataSetChanged();

			// Keeps the nested course list from taking focus.
			views.show_course.setFocusable(false);
			views.teacher_name.setText(model.name);
			// Shows the course-hour count and the distance in meters with their label text. A null
			// field is shown as the word null by string concatenation.
			views.teacher_time.setText("已授" + model.course_time + "课时");
			views.teacher_address_id.setText(model.area_name);
			views.teacher_juli_id.setText("距我" + model.distance + "米");
			String rate = model.stars;
			// A null stars value counts as none. Values other than "1" to "5" show no stars.
			switch (rate == null ? "" : rate) {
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
			default:
				views.teacher_rate.setImageDrawable(null);
				break;
			}

			// The listener is reset on every bind so the captured model matches the current
			// position, even when the row view is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TeacherDetailActivity.class);
					intent.putExtra("teacher", model);
					startActivity(intent);
				}
			});

			ImageLoader.getInstance().displayImage(model.avatar, views.teacher_image,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),// 设置渐显的显示器
					new SimpleImageLoadingListener());

			return convertView;
		}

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

	/************* 监听事件 **************/

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only area_name is handled. index_search shares this listener but falls through to
			// the default branch.
			case R.id.area_name:
				if (select_pop_view != null) {
					select_pop_view.showMenu();
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Dims the window to 0.7 while the popup is open. MyDisscussListner sets it
					// back to 1 when the popup is dismissed.
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
				}
				break;
			default:
				break;
			}
		}
	};

	// 弹窗关闭时恢复背景透明度
	public PopupWindow.OnDismissListener MyDisscussListner = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	};
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Stays "" until a fix succeeds. Both coordinates are stored and sent as strings.
	 */
	public String lng = "";
	public String lat = "";
	/**
	 * Only what == 1 is handled: it passes the AMapLocation in msg.obj to Utils.getLocationStr and
	 * discards the result.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case 1:
				// 定位结果
				AMapLocation loc = (AMapLocation)msg.obj;
				Utils.getLocationStr(loc);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLocationChanged(AMapLocation loc) {
		if(null != loc){
			if(loc.getErrorCode() == 0){
				lng = String.valueOf(loc.getLongitude());
				lat = String.valueOf(loc.getLatitude());
			}
			doGetArea();
		}
	}
	
	/**
	 * page is 1-based and names the next page to fetch. pageSize fixes 10 entries per request.
	 */
	public int pageSize = 10;
	public int page = 1;

}
