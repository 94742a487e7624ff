/*
 * Shows a pull-to-refresh, paged list of organizations found by keyword or category, with popups
 * that narrow the results by course category, area and sort order. onCreate reads the keyword and
 * category from the Intent, builds the three sort options, reads the saved user and area
 * preferences, wires the views, then starts the first search plus two requests for the area and
 * category lists; each list reply builds its popup. Every filter change resets page to 1, empties
 * teacherList and calls searchResult, whose handler replaces the list and advances page; a pull-up
 * calls searchResultMore, whose handler appends instead. The inner adapter renders teacherList
 * directly, so the handlers and the adapter share that one list.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.lorretix.organization.model.AreaLeft;
import com.lorretix.organization.model.AreaRight;
import com.lorretix.organization.model.CourseFirstModel;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.LocationModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.model.SortModel;
import com.lorretix.organization.util.OnArea;
import com.lorretix.organization.util.OnSecondCategoryClick;
import com.lorretix.organization.util.OnSortClick;
import com.lorretix.organization.view.SortByArea;
import com.lorretix.organization.view.SortByCategory;
import com.lorretix.organization.view.SortByOther;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivityUpdate extends BaseActivity {
	private RelativeLayout zhognjian;
	private TextView course_title_id, search_id, user_name;
	private Context context;
	private ImageView btn_back, nodate;
	/**
	 * Backing data for NeiborAdapter; the handlers clear, replace or append to it, and each change
	 * must be followed by notifyDataSetChanged so the ListView matches.
	 */
	List<OrgModel> teacherList = new ArrayList<OrgModel>();// 机构列表
	private ListView listview;
	/**
	 * town_id and cat_id are sent exactly as they stand, null included; cat_id may arrive from the
	 * Intent, the popups set them, and a keyword search nulls both.
	 */
	private String town_id, uid, area_id, token, cat_id;
	protected String imtoken;
	/**
	 * Location taken from the application; when it is null the search requests omit lon and lat.
	 */
	private LocationModel model;
	private PullToRefreshListView mPullRefreshListView;
	private NeiborAdapter newproductAdapter;
	private RadioButton order_by_all, order_by_kexue, order_by_nei,
			order_by_area;
	private String cat_name, sort_name, sort_order;
	/**
	 * Keyword from the Intent's name extra; when null or empty, initViews hides zhognjian and
	 * shows cat_name as the title instead.
	 */
	private String value;// 搜索关键字
	/**
	 * Replaced by every successful page reply; outside the handlers only its totalPage is read, by
	 * the pull-up check.
	 */
	private ListBaseModel<OrgModel> baseModel = new ListBaseModel<OrgModel>();
	private LinearLayout order_bar, message_id;
	ArrayList<CourseFirstModel> firstList = new ArrayList<CourseFirstModel>();
	ArrayList<AreaLeft> areafirstList = new ArrayList<AreaLeft>();
	private SortByArea area_view;
	private EditText input_key;
	private int pageSize = 10;// 每页显示条数。默认显示10条
	/**
	 * Next page to request, not the page on screen: each successful reply increments it, so after
	 * the first load it holds 2.
	 */
	private int page = 1;// 当前页
	private static final int REQUSET = 0;
	private ArrayList<SortModel> order_itemlist = new ArrayList<SortModel>();
	private SortByCategory category_view;
	/**
	 * Starts false so the nearby button begins unchecked; only the nearby click sets it to true.
	 */
	private boolean nearby_checked = false;
	private SortByOther select_pop_view;
	protected String input_key_text = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_org_list_update);
		context = this;
		value = getIntent().getStringExtra("name");
		cat_id = getIntent().getStringExtra("cat_id");
		cat_name = getIntent().getStringExtra("cat_name");
		model = DemoApplication.getInstance().getLocationModel();
		// Order matters: initdata fills order_itemlist before initViews hands it to SortByOther,
		// init reads area_id before searchResult sends it, and initViews finds the buttons before
		// initEvents attaches listeners to them.
		initdata();
		init();
		initViews();
		initEvents();
		order_by_nei.setChecked(nearby_checked);
		// The first search runs with page 1 and whatever keyword or cat_id the Intent carried; the
		// two calls after it fetch the category and area lists, whose replies create the category
		// and area popups.
		searchResult();
		loadCourType();
		loadInfoWithNo();
	}

	public void initdata() {
		// Each option pairs a label with the sort_name and sort_order sent to the server;
		// SortByOther shows them in this order and returns the chosen one through OnSortClick.
		SortModel distance_sort = new SortModel("离我最近", "distance", "asc");
		SortModel comments_sort = new SortModel("评论最多", "comments_num", "desc");
		SortModel stars_sort = new SortModel("星级最高", "stars", "desc");
		order_itemlist.add(distance_sort);
		order_itemlist.add(comments_sort);
		order_itemlist.add(stars_sort);
	}

	/**
	 * One shared listener switches on the view id, so any new button also needs a case in
	 * onClickListener.
	 */
	private void initEvents() {
		btn_back.setOnClickListener(onClickListener);
		order_by_kexue.setOnClickListener(onClickListener);
		order_by_all.setOnClickListener(onClickListener);
		order_by_nei.setOnClickListener(onClickListener);
		order_by_area.setOnClickListener(onClickListener);
		search_id.setOnClickListener(onClickListener);
		message_id.setOnClickListener(onClickListener);
	}

	// 弹出一个半透明蒙层
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole window: the click handler dims it to 0.8 when a popup
		// opens and each dismiss listener restores 1, so a popup shown without such a listener
		// would leave the screen dimmed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	public void init() {
		// Missing preferences read as empty strings, so uid is empty when no user is stored and
		// area_id is sent as an empty string rather than null.
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		area_id = ApplicationEnvironment.getInstance().getPreferences()
				.getString("area_id", "");
	}

	private void initViews() {
		nodate = (ImageView) findViewById(R.id.nodate);
		course_title_id = (TextView) findViewById(R.id.course_title_id);// 标题
		message_id = (LinearLayout) findViewById(R.id.message_id);// 消息
		search_id = (TextView) findViewById(R.id.search_id);// 搜索
		input_key = (EditText) findViewById(R.id.input_key);// 搜索
		btn_back = (ImageView) findViewById(R.id.btn_back);// 返回键
		zhognjian = (RelativeLayout) findViewById(R.id.zhognjian);
		order_bar = (LinearLayout) findViewById(R.id.order_bar);// 排序
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_search_org_list);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {// 下拉刷新
						// Clearing before the request empties the screen at once; page returns to
						// 1 so the first-page handler replaces the list and leaves page at 2.
						teacherList.clear();
						newproductAdapter.notifyDataSetChanged();
						page = 1;
						searchResult();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) { // 上拉刷新
						// Because page is the next page to fetch, with totalPage 3 the loads
						// request 1, 2 and 3 and page ends at 4, which is past the last page;
						// onRefreshComplete is then posted 1000 ms later rather than called inside
						// this callback.
						if (page > baseModel.totalPage) {
							Toast.makeText(context, "已经最后一页",
									Toast.LENGTH_SHORT).show();
							// 结束下拉刷新;
							mPullRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000);
						} else {
							searchResultMore();
						}
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		// Toggles the mode taken from the layout: BOTH becomes PULL_FROM_START and any other mode
		// becomes BOTH; with PULL_FROM_START, onPullUpToRefresh is not reached and paging stops.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
				: PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		// The adapter must exist before any handler or refresh callback calls notifyDataSetChanged
		// on it.
		newproductAdapter = new NeiborAdapter(context);
		listview.setAdapter(newproductAdapter);
		order_by_kexue = (RadioButton) findViewById(R.id.order_by_kexue);
		// Choosing a sort keeps keyword, area and category and restarts from page 1; field
		// initializers run at construction, so MyDisscussListner is already set when onCreate gets
		// here.
		select_pop_view = new SortByOther(context, order_by_kexue,
				new OnSortClick() {

					@Override
					public void onPopupMenuClick(SortModel itemModel) {
						sort_name = itemModel.sort_name;
						sort_order = itemModel.sort_order;
						teacherList.clear();
						newproductAdapter.notifyDataSetChanged();
						page = 1;
						searchResult();
					}
				}, order_itemlist, MyDisscussListner);

		order_by_all = (RadioButton) findViewById(R.id.order_by_all);
		order_by_area = (RadioButton) findViewById(R.id.order_by_area);
		order_by_nei = (RadioButton) findViewById(R.id.order_by_nei);

		// With no keyword, zhognjian is hidden and the title text shows cat_name, which may itself
		// be null if the Intent carried none.
		if (value == null || value.length() == 0) {
			zhognjian.setVisibility(View.GONE);
			course_title_id.setVisibility(View.VISIBLE);
			course_title_id.setText(cat_name);
		}
		input_key.setText(value);
	}

	/**
	 * Each dismiss listener unchecks the button that opened its popup and undoes the 0.8 dimming;
	 * this one serves the sort popup, the next two the category and area popups.
	 */
	public PopupWindow.OnDismissListener MyDisscussListner = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			order_by_kexue.setChecked(false);
			backgroundAlpha(1f);
		}
	};
	public PopupWindow.OnDismissListener MyDisscussListnerAll = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			order_by_all.setChecked(false);
			backgroundAlpha(1f);
		}
	};
	public PopupWindow.OnDismissListener MyDisscussListnerArea = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			order_by_area.setChecked(false);
			backgroundAlpha(1f);
		}
	};

	// 默认显示的效果
	private void searchResult() {
		// Both page requests send identical parameters and differ only in the handler, which
		// replaces the list here and appends in searchResultMore; null values such as town_id
		// before an area is chosen go into the TreeMap as they are.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("area_id", area_id);
		map.put("page", page);// 传页码
		// lon and lat are added only when a location model exists; otherwise those keys are absent
		// from the request.
		if (model != null) {
			map.put("lon", model.lng);
			map.put("lat",
					model.lat);
		}
		map.put("pageSize", pageSize);
		map.put("name", value);// 传关键字
		map.put("cat_id", cat_id);
		map.put("town_id", town_id);
		map.put("sort_name", sort_name);// 排序
		map.put("sort_order", sort_order);// 排序
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName",
				"api/stu2/org/search2");
		mapend.put("paramName", map);
		LKHttpRequest req = new LKHttpRequest(mapend, getInfoHandler());
		// The LK queue runs the request and hands the reply to getInfoHandler's successAction as a
		// string; onComplete adds nothing beyond the base class.
		new LKHttpRequestQueue()
				.addHttpRequest(req)
				.executeQueue("请求中",
						new LKHttpRequestQueueDone() {
							@Override
							public void onComplete() {
								super.onComplete();
							}
						});
	}

	/**
	 * Reads page as already advanced by the previous reply, so it fetches the following page; the
	 * second pull-up after a fresh search sends page 3.
	 */
	private void searchResultMore() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("area_id", area_id);
		map.put("page", page);// 传页码
		if (model != null) {
			map.put("lon", model.lng);
			map.put("lat",
					model.lat);
		}
		map.put("pageSize", pageSize);
		map.put("name", value);// 传关键字
		map.put("cat_id", cat_id);
		map.put("town_id", town_id);
		map.put("sort_name", sort_name);// 排序
		map.put("sort_order", sort_order);// 排序
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName",
				"api/stu2/org/search2");
		mapend.put("paramName", map);
		LKHttpRequest req = new LKHttpRequest(mapend, getInfoMoreHandler());
		new LKHttpRequestQueue()
				.addHttpRequest(req)
				.executeQueue("请求中",
						new LKHttpRequestQueueDone() {
							@Override
							public void onComplete() {
								super.onComplete();
							}
						});
	}

	// 加载区域和课程分类
	private void loadInfo() {
		// Queues the category and area requests together through the LK queue with a null message;
		// onCreate instead uses loadCourType and loadInfoWithNo, which post to the same two
		// endpoints directly.
		TreeMap<String, Object> maparea = new TreeMap<String, Object>();
		maparea.put("area_id", area_id);
		HashMap<String, Object> areareq = new HashMap<String, Object>();
		areareq.put("methodName",
				"api/app/areaList");
		areareq.put("paramName", maparea);
		LKHttpRequest reqArea = new LKHttpRequest(areareq, getAreaHandler());

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName",
				"api/app/catgroud");
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());
		new LKHttpRequestQueue().addHttpRequest(req1, reqArea)
				.executeQueue(null, new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private void loadInfoWithNo() {
		// Posts straight to the host name plus the path with AsyncHttpClient, bypassing the LK
		// queue; the JSON reply goes to the handler field, which builds the area popup.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("area_id", area_id);
		client.post(ApplicationEnvironment.getInstance().getHostName() + "api/app/areaList", params, handler);
	}

	// 加载课程分类
	private void loadCourType() {
		// Sends no parameters; the reply goes to handlerCourse, which builds the category popup.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		client.post(ApplicationEnvironment.getInstance().getHostName() + "api/app/catgroud", params, handlerCourse);
	}

	/**
	 * Only code "0" builds the popup; other codes and parse errors leave area_view as it was, so
	 * the area button stays inert while area_view is still null.
	 */
	private LKAsyncHttpResponseHandler getAreaHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						areafirstList.clear();
						areafirstList
								.addAll(gson
										.fromJson(
												array.toString(),
												new TypeToken<ArrayList<AreaLeft>>() {
												}.getType()));
						// A new SortByArea replaces any earlier one on each successful reply;
						// picking an area sets town_id and restarts at page 1 while keeping the
						// keyword, category and sort.
						area_view = new SortByArea(getApplicationContext(),
								order_by_area, new OnArea() {

									@Override
									public void onPopupMenuClick(
											AreaRight itemModel) {
										page = 1;
										teacherList.clear();
										town_id = itemModel.id;
										searchResult();
									}
								}, areafirstList, MyDisscussListnerArea);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						firstList.clear();
						firstList
								.addAll(gson
										.fromJson(
												array.toString(),
												new TypeToken<ArrayList<CourseFirstModel>>() {
												}.getType()));
						// Picking a category sets cat_id and restarts at page 1 with the other
						// filters kept; like the area popup, it is rebuilt on each successful
						// reply.
						category_view = new SortByCategory(
								getApplicationContext(), order_by_all,
								new OnSecondCategoryClick() {

									@Override
									public void onPopupMenuClick(
											CourseSencondModel itemModel) {
										page = 1;
										teacherList.clear();
										cat_id = itemModel.id;
										searchResult();
									}
								}, firstList, MyDisscussListnerAll);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	// 加载区域报讯
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jobj) {
			try {
				// Same code, msg and rs envelope as the LK handlers; getString throws
				// JSONException if code or msg is missing, which skips the whole update.
				String code = jobj.getString("code");
				String msg = jobj.getString("msg");

				if (code.equals("0")) {
					JSONArray array = jobj.getJSONArray("rs");
					Gson gson = new GsonBuilder().disableHtmlEscaping()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					areafirstList.clear();
					areafirstList
							.addAll(gson.fromJson(
									array.toString(),
									new TypeToken<ArrayList<AreaLeft>>() {
									}.getType()));
					// This area callback also notifies the adapter right after clearing, so the
					// old rows leave the screen before the new search returns.
					area_view = new SortByArea(getApplicationContext(),
							order_by_area, new OnArea() {

								@Override
								public void onPopupMenuClick(AreaRight itemModel) {
									page = 1;
									teacherList.clear();
									newproductAdapter.notifyDataSetChanged();
									town_id = itemModel.id;
									searchResult();
								}
							}, areafirstList, MyDisscussListnerArea);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	// 加载课程分类
	private JsonHttpResponseHandler handlerCourse = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject jobj) {
			try {
				String code = jobj.getString("code");
				String msg = jobj.getString("msg");

				if (code.equals("0")) {
					JSONArray array = jobj.getJSONArray("rs");
					Gson gson = new GsonBuilder().disableHtmlEscaping()
							.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					firstList.clear();
					firstList
							.addAll(gson.fromJson(
									array.toString(),
									new TypeToken<ArrayList<CourseFirstModel>>() {
									}.getType()));
					// Same parse as getHandler, but the callback here also notifies the adapter
					// right after clearing teacherList.
					category_view = new SortByCategory(getApplicationContext(),
							order_by_all, new OnSecondCategoryClick() {

								@Override
								public void onPopupMenuClick(
										CourseSencondModel itemModel) {
									page = 1;
									teacherList.clear();
									newproductAdapter.notifyDataSetChanged();
									cat_id = itemModel.id;
									searchResult();
								}
							}, firstList, MyDisscussListnerAll);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:// 返回
				finish();
				break;
			case R.id.order_by_kexue:// 排序
				// select_pop_view always exists after initViews, while area_view and category_view
				// exist only after their list replies, hence the null checks.
				if (select_pop_view != null) {
					select_pop_view.showMenu(order_by_kexue);
					backgroundAlpha(0.8f);
				}
				break;
			case R.id.order_by_area:// 区域
				if (area_view != null) {
					area_view.showMenu(order_by_area);
					backgroundAlpha(0.8f);
				}
				break;
			case R.id.order_by_all:// 分类
				if (category_view != null) {
					category_view.showMenu(order_by_all);
					backgroundAlpha(0.8f);
				}
				break;
			case R.id.order_by_nei:// 附近
				// Nearby is a fixed distance-ascending sort, the same pair as the first entry of
				// order_itemlist; it keeps the keyword, area and category.
				nearby_checked = true;
				order_by_nei.setChecked(nearby_checked);
				sort_name = "distance";
				sort_order = "asc";
				page = 1;
				teacherList.clear();
				newproductAdapter.notifyDataSetChanged();
				searchResult();
				break;
			case R.id.search_id:// 搜索
				input_key_text = input_key.getText().toString();
				// An empty box only shows a toast; the previous keyword, filters and list stay as
				// they were.
				if (input_key_text == null || input_key_text.length() == 0) {
					Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 将其它的查询数据过滤
					page = 1;
					teacherList.clear();
					newproductAdapter.notifyDataSetChanged();
					value = input_key_text;
					// 排序重置
					if (select_pop_view != null) {
						select_pop_view.adapter.setSelectedPosition(-1);
						select_pop_view.adapter.notifyDataSetChanged();
					}
					// The sort, area and category values are nulled so the request drops the old
					// filters, and each popup that has been built is reset as well.
					sort_name = null;
					sort_order = null;
					// 区域重置
					town_id = null;
					if (area_view != null) {
						area_view.selectDefult(0);
					}
					// 分类重置
					cat_id = null;
					if (category_view != null) {
						category_view.selectDefult(0);
					}
					searchResult();
				}
				break;
			case R.id.message_id:// 消息
				uid = ApplicationEnvironment.getInstance().getPreferences()
						.getString("user_id", "");
				// An empty user_id means no user is stored, so the message button opens the login
				// screen instead of connecting with the stored imtoken.
				if (uid.length() == 0) {
					Intent loginintent = new Intent(context,
							NewLoginActivity.class);
					startActivity(loginintent);
				} else {
					imtoken = ApplicationEnvironment.getInstance()
							.getPreferences()
							.getString("imtoken", "");
					connect(imtoken);
				}
				break;
			}
		}
	};

	// 机构列表适配器
	public class NeiborAdapter extends BaseAdapter {
		/**
		 * Keeps the context for inflating rows and starting activities; rows are read from the
		 * outer teacherList, so the adapter holds no list of its own.
		 */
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
			// Rows are recycled: only when convertView is null is a row inflated and its child
			// views stored as an AdapterViews tag; reused rows read them back from the tag, so
			// every field below must be set for every row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_list_item, null);
				views = new AdapterViews();
				views.org_name = (TextView) convertView
						.findViewById(R.id.org_name);
				views.teacher_num = (TextView) convertView
						.findViewById(R.id.teacher_num);
				views.comment_num = (TextView) convertView
						.findViewById(R.id.comment_num);
				views.org_addr = (TextView) convertView
						.findViewById(R.id.org_addr);
				views.distance = (TextView) convertView
						.findViewById(R.id.distance);
				views.org_image = (ImageView) convertView
						.findViewById(R.id.org_image);
				views.org_star = (ImageView) convertView
						.findViewById(R.id.org_star);
				views.biaoqian = (TextView) convertView
						.findViewById(R.id.biaoqian);
				views.kan_num = (TextView) convertView
						.findViewById(R.id.kan_num);
				views.collection_num = (TextView) convertView
						.findViewById(R.id.collection_num);
				views.memid = (ImageView) convertView.findViewById(R.id.memid);
				views.quanyi = (ImageView) convertView
						.findViewById(R.id.xuzhuangid);
				views.biaoqianid = (TextView) convertView
						.findViewById(R.id.biaoqianid);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			final OrgModel orgModel = teacherList.get(position);
			views.org_name.setText(orgModel.name);
			views.teacher_num.setText(orgModel.tch_num + "人");

			views.comment_num.setText("(" + orgModel.comments_num + ")");
			views.collection_num.setText("(" + orgModel.follow_num + ")");

			views.org_addr.setText(orgModel.detail_addr);
			views.distance.setText(orgModel.distance);
			String rate = orgModel.stars;
			// Null or empty stars (not rated yet) show level 0; other text must be numeric, or
			// Float.parseFloat throws.
			float rating = rate == null || rate.length() == 0 ? 0 : Float.parseFloat(rate);// 等级
			// Math.round turns the parsed score into a drawable level, for example "3.5" becomes 4
			// and "2.4" becomes 2.
			views.org_star.setImageLevel(Math.round(rating));
			views.biaoqian.setText(orgModel.label);
			// 判断标签
			if (orgModel.member_state != null
					&& orgModel.member_state.equals("1")) {
				views.memid.setVisibility(View.VISIBLE);
			} else {
				views.memid.setVisibility(View.GONE);
			}
			if (orgModel.iden_state != null
					&& orgModel.iden_state.equals("1")) {
				views.quanyi.setVisibility(View.VISIBLE);
			} else {
				views.quanyi.setVisibility(View.GONE);
			}
			if (orgModel.label == null || orgModel.label.length() == 0) {
				views.biaoqianid.setVisibility(View.GONE);
				views.biaoqian.setVisibility(View.GONE);
			} else {
				views.biaoqianid.setVisibility(View.VISIBLE);
				views.biaoqian.setVisibility(View.VISIBLE);
			}

			views.kan_num.setText("(" + orgModel.view_counts + ")");
			// A fresh listener is attached on each bind because the captured orgModel changes when
			// the row is reused; login is checked again at tap time from the stored user_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 登录判断
					uid = ApplicationEnvironment
							.getInstance()
							.getPreferences()
							.getString("user_id",
									"");
					if (uid.length() == 0) {
						Intent intent = new Intent(context,
								NewLoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								OrgDetailActivityFragment.class);
						intent.putExtra("id",
								orgModel.id);
						intent.putExtra("title",
								orgModel.name);
						startActivity(intent);
					}
				}
			});
			// resetViewBeforeLoading clears a recycled row's old logo; the app icon stands in for
			// an empty URL, a failed load and the loading period, and RGB_565 uses 2 bytes per
			// pixel instead of 4.
			ImageLoader
					.getInstance()
					.displayImage(
							orgModel.logo,
							views.org_image,
							new DisplayImageOptions.Builder()
									.showImageForEmptyUri(
											R.drawable.app_tubiao)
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
		 * Cache of one row's child views, stored as the row's tag so findViewById runs only when a
		 * row is first inflated.
		 */
		public class AdapterViews {
			public TextView org_name; // 机构名
			public TextView teacher_num, collection_num, kan_num;
			public TextView comment_num, org_addr, distance;// 评论数，机构地址，距离
			public ImageView org_star;// 评分
			public ImageView org_image, memid, quanyi;// logo ,会员,权益
			public TextView biaoqian;// 标签
			public TextView biaoqianid;// 标签
		}
	}

	/**
	 * Connects only when DemoApplication.getCurProcessName returns this package name; in any other
	 * process nothing happens. Only a successful connection opens the conversation list; a bad
	 * token or an error is just logged.
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(DemoApplication
				.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					if (RongIM.getInstance() != null
							&& RongIM.getInstance() != null) {
						RongIM.getInstance().startConversationList(
								SearchListActivityUpdate.this);
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	private LKAsyncHttpResponseHandler getInfoHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				// Handles a first-page reply: code "0" replaces teacherList with rs.list, advances
				// page and shows nodate when the result is empty; any other code shows msg in a
				// toast. In both code branches the pull indicator is completed.
				String str = (String) obj;
				Log.i("json", str);
				try {
					JSONObject object = new JSONObject(str);
					String code = object
							.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0")) {
						JSONObject jsonObject = object
								.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						// baseModel is replaced so the next pull-up check compares page with this
						// reply's totalPage.
						baseModel = gson.fromJson(jsonObject.toString(),
								new TypeToken<ListBaseModel<OrgModel>>() {
								}.getType());
						// Clearing again here means the list holds exactly this page even if rows
						// were appended after the request went out.
						teacherList.clear();
						teacherList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page++;
						if (teacherList.size() == 0) {
							nodate.setVisibility(View.VISIBLE);
						} else {
							nodate.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private LKAsyncHttpResponseHandler getInfoMoreHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				// Same envelope as getInfoHandler, but rs.list is appended, so after page 2 with
				// pageSize 10 the list holds 20 rows; nodate shows only if the whole list is still
				// empty.
				String str = (String) obj;
				Log.i("json", str);
				try {
					JSONObject object = new JSONObject(str);
					String code = object
							.getString("code");
					String msg = object.getString("msg");
					if (code.equals("0")) {
						JSONObject jsonObject = object
								.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						baseModel = gson.fromJson(jsonObject.toString(),
								new TypeToken<ListBaseModel<OrgModel>>() {
								}.getType());
						teacherList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page++;
						if (teacherList.size() == 0) {
							nodate.setVisibility(View.VISIBLE);
						} else {
							nodate.setVisibility(View.GONE);
						}
					} else {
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
	 * Only defers to BaseActivity; no search or list reload happens on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
