/*
 * Shows one organization's detail screen, identified by the "id" Intent extra, and lets the user
 * follow it, unfollow it or open a chat with it. onCreate reads the stored user id and tokens,
 * binds views and sends the details2 request. Its handler fills the header and builds a two-page
 * pager (introduction, courses) that stays in step with a two-button radio group. Each follow or
 * unfollow reply triggers a fresh details2 call, whose handler only swaps the follow icon and its
 * click action. The consult button connects to RongIM and opens a private chat with the
 * organization's first service account.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.fragment.CourseFragment;
import com.lorretix.organization.activity.fragment.IntroductionFragment;
import com.lorretix.organization.activity.fragment.TeacherFragment;
import com.lorretix.organization.adapter.MyFragmentPagerAdapter;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CommentModel;
import com.lorretix.organization.model.DynamicModel;
import com.lorretix.organization.model.ImUserModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.model.OrgTeacherModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.CircleImageView;
import com.lorretix.organization.view.CommentListView;
import com.lorretix.organization.view.HorizontalListView;
import com.lorretix.organization.view.WrapContentHeightViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen-level state lives in fields: the network handlers run later and read or write id, uid,
 * token, orgModel and the bound views, so views must be bound before any reply arrives.
 */
public class OrgDetailActivityFragment extends BaseActivity {


	private CourseFragment courseFragment;

	/**
	 * Holds this Activity so the anonymous handlers and listeners can build Intents and Toasts
	 * without a qualified this.
	 */
	private Context context;

	private ImageView go_back;

	private TextView org_address;
	private ImageView org_image; 
	private TextView org_name;
	private RatingBar org_star;
    private TextView org_info;
    private ImageView is_follow;
    private ImageView zixun;

    /**
     * Organization id taken from the launching Intent; sent as "id" to details2 and as "org_id" to
     * follow, unfollow and comments.
     */
    private String id;//机构ID
    /**
     * Set only by the details2 handler in getDetailHandler and read by the RongIM success
     * callback; it stays null until that first reply is parsed.
     */
    public OrgModel orgModel;//实体类

	/**
	 * Filled from preferences by init(), with "" when a key is missing; an empty uid still goes
	 * into every request map.
	 */
	private String uid;
	private String token;
	private String imtoken;
	private String mTargetIds;
	private UserInfo userInfo;

	private TextView course_title_id;
	private RadioGroup teacher_tab_group;
	private RadioButton teacher_tab_one, teacher_tab_two;
	private ArrayList<Fragment> fragmentsList;
	private WrapContentHeightViewPager mViewPager;  
	private IntroductionFragment mIntroductionFragment;

	/**
	 * Receives the parsed IM profile in getHandler before it is turned into a RongIM UserInfo.
	 */
	private ImUserModel baseModel;  

	private CommentAdapter commentAdapter;
	private CommentListView commentListView;
	private ImageView comment_more;
	
	//数据  
	List<OrgTeacherModel> teacherList = new ArrayList<OrgTeacherModel>();
	/**
	 * Each list/base-model pair works the same way: a handler replaces the base model and copies
	 * its list into the plain List, so an adapter keeps reading one List instance.
	 */
	private ListBaseModel<OrgTeacherModel> teacherbaseModel = new ListBaseModel<OrgTeacherModel>();
	//数据  
	List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private ListBaseModel<DynamicModel> dynamicbaseModel = new ListBaseModel<DynamicModel>();
	//数据  
	List<CommentModel> commentList = new ArrayList<CommentModel>();
	/**
	 * Receives the parsed comment page; its list is copied into commentList.
	 */
	private ListBaseModel<CommentModel> commentbaseModel = new ListBaseModel<CommentModel>();
	/**
	 * Order matters: the id must be read and init() must load uid before dogetDetail builds its
	 * map, and initViews must bind the views before the reply's handler writes to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_detail_fragment);
		context = this;
		id = getIntent().getStringExtra("id");
		init();
		initViews();
		initEvent();
		dogetDetail();//加载机构详情
	}

	/**
	 * Binds the header views and links the radio tabs to the pager: teacher_tab_one shows page 0
	 * (introduction) and teacher_tab_two page 1 (courses).
	 */
	public void initViews() {
		course_title_id = (TextView)findViewById(R.id.course_title_id);
		go_back = (ImageView) findViewById(R.id.btn_back);
		org_address = (TextView) findViewById(R.id.org_address);
		org_image = (ImageView) findViewById(R.id.org_image);
		org_name = (TextView) findViewById(R.id.org_name);
		org_star = (RatingBar) findViewById(R.id.org_star);
		org_info = (TextView) findViewById(R.id.org_info);
		is_follow = (ImageView)findViewById(R.id.is_follow);
		zixun = (ImageView)findViewById(R.id.zixun);
		teacher_tab_group = (RadioGroup)findViewById(R.id.teacher_tab_group);
		teacher_tab_one = (RadioButton)findViewById(R.id.teacher_tab_one);
		teacher_tab_two = (RadioButton)findViewById(R.id.teacher_tab_two);
		mViewPager = (WrapContentHeightViewPager) findViewById(R.id.course_pager);
		teacher_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves the pager on its current page.
				switch (checkedId) {
				case R.id.teacher_tab_one:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.teacher_tab_two:
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Only the back and consult buttons get the shared listener here; the follow icon gets its own
	 * listener once details2 reports the follow state.
	 */
	public void initEvent() {
		go_back.setOnClickListener(onClickListener);
		zixun.setOnClickListener(onClickListener);
	}

	/**
	 * Loads the signed-in user's id, API token and IM token; a missing key gives "" rather than
	 * null, so later string use does not throw.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences()
				.getString("imtoken", "");
	}

	/**
	 * Runs on every successful details2 reply and rebuilds both pages from the given model. List
	 * order fixes the page index: introduction at 0, courses at 1, the same indices the radio
	 * listener and MyOnPageChangeListener use.
	 */
	private void InitViewPager(OrgModel org) {
		fragmentsList = new ArrayList<Fragment>();
		courseFragment = new CourseFragment(org.id);
		mIntroductionFragment = new IntroductionFragment(org);
		fragmentsList.add(mIntroductionFragment);
		fragmentsList.add(courseFragment);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));  
		// With two pages and a limit of 2, neither page is destroyed while the user swipes between
		// them.
		mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	private static final int DEFAULT_OFFSCREEN_PAGES=2;

	/**
	 * Reloads the credentials on every return to the screen, so a login finished on the screen
	 * opened for code "107" is used by later requests without recreating the Activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	/**
	 * Connects only when the current process name equals the package name, so the connection is
	 * made in the main process and not in any other process the app runs.
	 */
	private void connect(String token) {

		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {

			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {

					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {

					Log.d("LoginActivity", "--onSuccess" + userid);
					// Opens a chat only once details2 has loaded orgModel and it has at least one
					// service entry; it uses the first entry's IM id and shows the organization
					// name as the title.
					if (RongIM.getInstance() != null && orgModel != null && orgModel.org_service != null && !orgModel.org_service.isEmpty())
						RongIM.getInstance().startPrivateChat(context, orgModel.org_service.get(0).imUserId, orgModel.name);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					// Connection errors are only logged.
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	/****请求课程机构关注**/
	private void doFllow() {
		// The timestamp is in whole seconds, e.g. 1234567890123 ms / 1000 = 1234567890, sent as a
		// string. TreeMap iterates keys in sorted order, so the signature helper always reads
		// timestamp, token, uid and org_id in the same order whatever order they were put in.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token",token);
		// The sign is computed from the map before the "sign" key itself is added, so it covers
		// only the four parameters above.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		// The outer map names the endpoint and carries the signed parameters; LKHttpRequest takes
		// this pair plus the handler for the reply.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/follow");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					// 全部任务执行完成
					public void onComplete() {
						super.onComplete();
					}
				});

	}

	/**
	 * Code "0" means the follow took effect, so details2 is fetched again to get the new state
	 * from the server instead of flipping the icon locally. Code "107" opens the login screen and
	 * any other code shows the server's msg. A missing "code" or "msg" key throws JSONException,
	 * which is only printed.
	 */
	private LKAsyncHttpResponseHandler getFllowHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				JSONObject jobj;
				String json = (String) obj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						dogetFlollwDetail();	
					}else if(code.equals("107")){
						Intent intent = new Intent(context,NewLoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/****请求取消课程机构关注**/
	private void doESCFllow() {
		// Built exactly like doFllow, with the same signed fields; only the endpoint differs.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token",token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/esc_follow");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getescFllowHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					// 全部任务执行完成
					public void onComplete() {
						super.onComplete();
					}
				});

	}

	/**
	 * Same branches as getFllowHandler: "0" reloads the follow state, "107" opens login, anything
	 * else shows msg.
	 */
	private LKAsyncHttpResponseHandler getescFllowHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				JSONObject jobj;
				String json = (String) obj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						dogetFlollwDetail();	
					}else if(code.equals("107")){
						Intent intent = new Intent(context,NewLoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/****请求课程机构关注信息**/
	private void dogetFlollwDetail() {
		// Not signed: it sends only id and uid, so the server can report the follow state for this
		// user.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", id);
		map.put("uid", uid);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowDetailHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("请求中", new LKHttpRequestQueueDone() {
			// 全部任务执行完成
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	/**
	 * The parsed model goes into a local variable that hides the orgModel field, so this reply
	 * changes only the follow icon and its click action; the header, pager and chat target keep
	 * the data from the first load. Flag "0" shows the unselected icon and makes a tap follow, "1"
	 * shows the selected icon and makes a tap unfollow, and any other value leaves both unchanged.
	 */
	private LKAsyncHttpResponseHandler getFllowDetailHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				JSONObject job;
				String json = (String) obj;
				try {
					job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						OrgModel orgModel = gson.fromJson(object.toString(), OrgModel.class);
						// A null is_follow throws NullPointerException at the equals call below,
						// which the JSONException catch does not handle.
						String is_follow_flag = orgModel.is_follow;
						if(is_follow_flag.equals("0")){
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									doFllow();
								}
							});
						}else if(is_follow_flag.equals("1")){
							is_follow.setImageResource(R.drawable.guanzhuz_select);
							is_follow.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									doESCFllow();
								}
							});
						}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/****请求课程机构详情**/
	private void dogetDetail() {
		// Same details2 request as dogetFlollwDetail, but its handler fills the whole screen and
		// also stores orgModel.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", id);
		map.put("uid", uid);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getDetailHandler());

		// Asks for comments on page "1" with pageSize "3", keyed by org_id; getCommentHandler
		// parses the reply.
		TreeMap<String, Object> cmap = new TreeMap<String, Object>();
		cmap.put("org_id", id);
		cmap.put("page", "1");
		cmap.put("pageSize", "3");
		HashMap<String, Object> cmapend3 = new HashMap<String, Object>();
		cmapend3.put("methodName", "api/app/comments");
		cmapend3.put("paramName", cmap);
		LKHttpRequest creq3 = new LKHttpRequest(cmapend3, getCommentHandler());


		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("请求中", new LKHttpRequestQueueDone() {
			// 全部任务执行完成
			public void onComplete() {
				super.onComplete();
			}
		});

	}


	/**
	 * On code "0" this stores the model in the orgModel field and fills the whole screen; "107"
	 * opens the login screen; any other code is ignored without a message.
	 */
	private LKAsyncHttpResponseHandler getDetailHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				JSONObject job;
				String json = (String) obj;
				try {
					job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						orgModel = gson.fromJson(object.toString(), OrgModel.class);
						course_title_id.setText(orgModel.name);
						// Must run before the two calls below, because it creates the
						// mIntroductionFragment they use.
						InitViewPager(orgModel);
						mIntroductionFragment.setmInfo(orgModel);
						mIntroductionFragment.refresh();
						org_name.setText(orgModel.name);
						// The app icon shows while loading, for an empty URL and on failure.
						// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT shrinks
						// the decoded image by a whole-number factor.
						ImageLoader.getInstance().displayImage(orgModel.logo,org_image,new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.app_tubiao)
						.showImageForEmptyUri(R.drawable.app_tubiao)
						.showImageOnFail(R.drawable.app_tubiao)
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).build(), null);
						String star = orgModel.stars;
						// Null or empty stars (not rated yet) show 0; other text must be numeric such
						// as "4.5", or Float.parseFloat throws NumberFormatException, which the
						// JSONException catch does not handle.
						org_star.setRating(star == null || star.length() == 0 ? 0 : Float.parseFloat(star));
						org_info.setText(orgModel.org_title);
						org_address.setText(orgModel.detail_addr);
						// Same two-state switch as in getFllowDetailHandler, so the first load and
						// later reloads give the icon the same look and click action.
						String is_follow_flag = orgModel.is_follow;
						if(is_follow_flag.equals("0")){
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									doFllow();
								}
							});
						}else if(is_follow_flag.equals("1")){
							is_follow.setImageResource(R.drawable.guanzhuz_select);
							is_follow.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									doESCFllow();
								}
							});
						}
					
					}else if(code.equals("107")){
						Intent intent = new Intent(context,NewLoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * On code "0" the list is cleared and then refilled from the new page, so a reply replaces the
	 * shown comments instead of adding to them.
	 */
	private LKAsyncHttpResponseHandler getCommentHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				JSONObject job;
				String json = (String) obj;
				try {
					job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						commentList.clear();
						commentbaseModel = gson.fromJson(object.toString(),
								new TypeToken<ListBaseModel<CommentModel>>() {}.getType());
						commentList.addAll(commentbaseModel.list);
						commentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
  
	//导航类
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Shared by the views registered in initEvent. The teacher, dynamic and comment "more"
		// cases each open a list screen and pass this organization's id as the "id" extra.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.zixun://咨询
				// Uses the IM token loaded by init(), not the API token.
				connect(imtoken);
				break;
			case R.id.teacher_more:
				Intent intent = new Intent(context,OrgTeacherListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.dynamicmore:
				Intent intent2 = new Intent(context,OrgDynamicListActivity.class);
				intent2.putExtra("id", id);
				startActivity(intent2);
				break;
			case R.id.comment_more:
				Intent intent3 = new Intent(context,OrgCommentListActivity.class);
				intent3.putExtra("id", id);
				startActivity(intent3);
				break;
			}
		}
	};

	/**
	 * Keeps the radio tabs in step when the user swipes: page index n checks child n of the group,
	 * so the group's children must be the two RadioButtons in page order.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Checking the button fires onCheckedChanged, which sets the same page again, so the two
		 * listeners do not loop.
		 */
		public void onPageSelected(int position) {
			((RadioButton) teacher_tab_group.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Rows use the view-holder pattern: the first inflate stores the found child views in the
	 * row's tag and recycled rows read them back, so findViewById runs only once per row.
	 */
	class TeacherAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public TeacherAdapter(Context context) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_teacher_list_item, null);
				views = new AdapterViews();
				views.org_teacher_name = (TextView) convertView.findViewById(R.id.org_teacher_name);
				views.content = (TextView)convertView.findViewById(R.id.content);
				views.teacher_image = (ImageView)convertView.findViewById(R.id.teacher_image);
				convertView.setTag(views);
			} else {
				views = (TeacherAdapter.AdapterViews) convertView.getTag();
			}
			OrgTeacherModel model = teacherList.get(position);
			views.org_teacher_name.setText(model.tch_name);
			views.content.setText(model.info);
			ImageLoader.getInstance().displayImage(model.avatar,views.teacher_image,new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.app_tubiao)
			.showImageOnFail(R.drawable.app_tubiao)
			.showImageOnLoading(R.drawable.app_tubiao)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).displayer(new FadeInBitmapDisplayer(100)).build(),new SimpleImageLoadingListener());
			return convertView;
		}
		public class AdapterViews {
			public TextView org_teacher_name,content;
			public ImageView teacher_image;
		}
	}

	/**
	 * Same view-holder pattern as TeacherAdapter, over commentList; field names like
	 * org_teacher_name hold the commenter's name here.
	 */
	class CommentAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public CommentAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return commentList.size();
		}
		@Override
		public Object getItem(int location) {
			return commentList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_comment_list_item, null);
				views = new AdapterViews();
				views.org_teacher_name = (TextView) convertView.findViewById(R.id.comment_name);
				views.content = (TextView)convertView.findViewById(R.id.comment_content);
				views.teacher_image = (CircleImageView)convertView.findViewById(R.id.comment_image);
				views.date = (TextView)convertView.findViewById(R.id.date);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			CommentModel model = commentList.get(position);
			views.date.setText(model.create_time);
			views.content.setText(model.content);
			views.org_teacher_name.setText(model.nickname);
			ImageLoader.getInstance().displayImage(model.avatar,views.teacher_image,
					new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_tubiao)
			.showImageForEmptyUri(R.drawable.app_tubiao)
			.showImageOnFail(R.drawable.app_tubiao)
			.cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build(),null);
			return convertView;
		}
		public class AdapterViews {
			public TextView date,org_teacher_name,content;
			public CircleImageView teacher_image;
		}
	}

	/**
	 * Same view-holder pattern over dynamicList, showing each item's name, text and picture.
	 */
	class DinamicAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public DinamicAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return dynamicList.size();
		}
		@Override
		public Object getItem(int location) {
			return dynamicList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_dynamic_list_item, null);
				views = new AdapterViews();
				views.org_teacher_name = (TextView) convertView.findViewById(R.id.org_dynamic_name);
				views.content = (TextView)convertView.findViewById(R.id.content);
				views.teacher_image = (ImageView)convertView.findViewById(R.id.dynamic_image);
				convertView.setTag(views);
			} else {
				views = (DinamicAdapter.AdapterViews) convertView.getTag();
			}
			DynamicModel model = dynamicList.get(position);
			views.org_teacher_name.setText(model.dy_name);
			views.content.setText(model.dy_context);
			ImageLoader.getInstance().displayImage(model.pic,views.teacher_image,new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.app_tubiao)
			.showImageOnFail(R.drawable.app_tubiao)
			.showImageOnLoading(R.drawable.app_tubiao)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).displayer(new FadeInBitmapDisplayer(100)).build(),new SimpleImageLoadingListener());
			return convertView;
		}
		public class AdapterViews {
			public TextView org_teacher_name,content;
			public ImageView teacher_image;
		}
	}

	/*** 老师fragment***/
	class TeacherListFragment extends FragmentPagerAdapter {
		public TeacherListFragment(FragmentManager fm) {
			super(fm);
		}
		/**
		 * FragmentPagerAdapter calls this only when the fragment manager has no fragment for that
		 * position yet, so each index is usually built once.
		 */
		@Override
		public Fragment getItem(int position) {
			/****返回fragment**/
			return new TeacherFragment(position);
		}
		@Override
		public int getCount() {
			return 2;
		}
	}


	
	private HorizontalListView jigouzigeid;


	/*************************登录**/

	private void doGetImUserInfo(){
		// The IM user id is "stu_" plus the user id, e.g. uid "42" becomes "stu_42"; the map is
		// signed the same way as the follow requests.
		TreeMap<String, Object> map=new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("imUserId", "stu_"+uid);;
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> mapend=new HashMap<String, Object>();
		mapend.put("methodName", "api/app/getImUserInfo");
		mapend.put("paramName", map);
		LKHttpRequest req1=new LKHttpRequest(mapend, getHandler());

		LKHttpRequestQueue queue=new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone() {
			public void onComplete() {
				super.onComplete();}});
	}


	/**
	 * On code "0" the parsed profile becomes a RongIM UserInfo under the same "stu_" id and
	 * replaces RongIM's cached entry for it, so chats show the current name and avatar; any other
	 * code shows msg.
	 */
	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				JSONObject jobj;
				String json=(String)obj;
				try {
					jobj=new JSONObject(json);
					String code=jobj.getString("code");
					String msg=jobj.getString("msg");
					if(code.equals("0")){
						Gson gson=new GsonBuilder().disableHtmlEscaping().create();
						JSONObject object=jobj.getJSONObject("rs");
						baseModel=gson.fromJson(object.toString(), ImUserModel.class);
						// A null avatar makes Uri.parse throw NullPointerException, which the
						// JSONException catch does not handle.
						userInfo = new UserInfo("stu_"+uid, baseModel.nickname, Uri.parse(baseModel.avatar));
						RongIM.getInstance().refreshUserInfoCache(userInfo);
						
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}};
	}

	/**
	 * Unlike the other handlers, this treats code "1" as success and does nothing then; any other
	 * code shows the server's msg using the Activity as context.
	 */
	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				JSONObject jobj;
				String json=(String)obj;
				try {
					jobj=new JSONObject(json);
					String code=jobj.getString("code");//返回码
					String msg=jobj.getString("msg");//返回信息
					if(code.equals("1")){
						
					}else{
						Toast.makeText(OrgDetailActivityFragment.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}};
	}
}
