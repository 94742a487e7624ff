/*
 * Shows one organization's detail screen. onCreate reads the "id" extra and the stored user
 * values, binds the views and adapters, then sends one queue of four requests: details, plus
 * previews of teachers, dynamics and comments. Each response handler accepts only code "0",
 * refills a list field that its adapter reads directly, and then notifies that adapter. The
 * details handler also stores orgModel, builds the two-page pager and sets the follow button.
 * Following or unfollowing sends a signed request and then fetches the details again, only to
 * redraw that button. The chat button connects to RongIM and opens a private chat taken from
 * orgModel.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.model.OrgTeacherModel;
import com.lorretix.organization.model.PicModel;
import com.lorretix.organization.model.PicModelZJ;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.CommentListView;
import com.lorretix.organization.view.DynamicListView;
import com.lorretix.organization.view.HorizontalListView;
import com.lorretix.organization.view.TeacherListView;
import com.lorretix.organization.view.WrapContentHeightViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构详情
 *
 */
public class OrgDetailActivity extends BaseActivity{
	/**
	 * The activity itself, set in onCreate before any adapter is built. The adapters and the
	 * toasts use it.
	 */
	private Context context;
	/**
	 * The ViewPager indexes pages by this group's child order. onPageSelected casts the child at
	 * the page position to RadioButton, so child 0 and child 1 must be the two tab buttons in page
	 * order.
	 */
	private RadioGroup teacher_tab_group;
	private RadioButton teacher_tab_one;
	private RadioButton teacher_tab_two;

	
	private TextView org_name;
	private ImageView org_image;
	private ImageView org_star;
	private TextView org_info;
	private ImageView is_follow;
	
	
	private TeacherListView teacherListView;
	private TeacherAdapter teacherAdapter;
	
	/**
	 * TeacherAdapter reads this list directly. getTeacherHandler clears it before adding, so a
	 * second load replaces the rows instead of appending to them.
	 */
	List<OrgTeacherModel> teacherList = new ArrayList<OrgTeacherModel>();
	/**
	 * Each teacher response replaces this object, and only its list is copied into teacherList.
	 */
	private ListBaseModel<OrgTeacherModel> teacherbaseModel=new ListBaseModel<OrgTeacherModel>();
	
	private DynamicListView dynamicListView;
	private DinamicAdapter dynamicAdapter;
	List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private ListBaseModel<DynamicModel> dynamicbaseModel=new ListBaseModel<DynamicModel>();
	
	private CommentListView commentListView;
	private CommentAdapter commentAdapter;
	List<CommentModel> commentList = new ArrayList<CommentModel>();
	private ListBaseModel<CommentModel> commentbaseModel=new ListBaseModel<CommentModel>();
	
	/**
	 * Shows galleryList, which the details handler fills from orgModel.org_environment.
	 */
	private HorizontalListView gallery;
	private TeachVideoAdapter galleryAdatper;
	List<PicModel> galleryList = new ArrayList<PicModel>();
	
	/**
	 * Shows zigeList, which the details handler fills from orgModel.org_identification.
	 */
	private HorizontalListView jigouzigeid;
	private VideoAdapter videoAdatper;
	List<PicModelZJ> zigeList = new ArrayList<PicModelZJ>();
	/**
	 * Stays null until the first details response succeeds. The RongIM success callback checks for
	 * null before it reads org_service.
	 */
	public OrgModel orgModel;
	
	private WrapContentHeightViewPager mViewPager;
	/**
	 * Page order is introduction at index 0 and courses at index 1. This matches teacher_tab_one
	 * and teacher_tab_two in the tab listener.
	 */
	private ArrayList<Fragment> fragmentsList;
	private CourseFragment courseFragment;
	private IntroductionFragment mIntroductionFragment;
	/**
	 * With only two pages, a limit of 2 keeps both fragments in memory while the user switches
	 * between them.
	 */
	private static final int DEFAULT_OFFSCREEN_PAGES = 2;
	
	private ImageView go_back;
	private ImageView teacher_more;
	private ImageView dynamic_more;
	private ImageView comment_more;
	private ImageView zixun;
	/**
	 * Organization id taken from the launching intent. It goes into every request here and is
	 * passed on as the "id" extra to the three list screens.
	 */
	private String id;
	/**
	 * RongIM token for connect(), read from preferences in init(). It defaults to "" when nothing
	 * is stored.
	 */
	private String imtoken;
	private String uid;
	private String token;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_detail);
		context = this;
		id = getIntent().getStringExtra("id");
		init();
		initViews();
		initEvent();
		dogetDetail();
	}
	
	/**
	 * Finds the header views and binds each list or strip to an adapter over a list that is still
	 * empty. Rows appear only when the response handlers fill the lists and call
	 * notifyDataSetChanged.
	 */
	public void initViews() {
		go_back = (ImageView) findViewById(R.id.btn_back);
		
		org_image = (ImageView) findViewById(R.id.org_image);
		org_name = (TextView) findViewById(R.id.org_name);
		org_star = (ImageView) findViewById(R.id.org_star);
		org_info = (TextView) findViewById(R.id.org_info);
		is_follow = (ImageView) findViewById(R.id.is_follow);
		zixun = (ImageView) findViewById(R.id.zixun);
		teacher_tab_group = (RadioGroup) findViewById(R.id.teacher_tab_group);
		teacher_tab_one = (RadioButton) findViewById(R.id.teacher_tab_one);
		teacher_tab_two = (RadioButton) findViewById(R.id.teacher_tab_two);

		mViewPager = (WrapContentHeightViewPager) findViewById(R.id.course_pager);
		// A tab check moves the pager. MyOnPageChangeListener checks the matching tab when the
		// user swipes, so tab and page stay in step in both directions.
		teacher_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            switch (checkedId) {
	                case R.id.teacher_tab_one:
	                	mViewPager.setCurrentItem(0);
	                    break;
	                case R.id.teacher_tab_two:
	                	mViewPager.setCurrentItem(1);
	                    break;
	                	
	            }
	        }
	    });
		teacherListView = (TeacherListView) findViewById(R.id.teacher_list);
		teacherAdapter = new TeacherAdapter(context);
		teacherListView.setAdapter(teacherAdapter);
		teacher_more = (ImageView) findViewById(R.id.teacher_more);
		
		dynamicListView = (DynamicListView) findViewById(R.id.dynamiclist);
		dynamicAdapter = new DinamicAdapter(context);
		dynamicListView.setAdapter(dynamicAdapter);
		dynamic_more = (ImageView) findViewById(R.id.dynamicmore);
		
		gallery = (HorizontalListView) findViewById(R.id.envid);
		galleryAdatper = new TeachVideoAdapter(context);
		gallery.setAdapter(galleryAdatper);
		
		jigouzigeid = (HorizontalListView) findViewById(R.id.jigouzigeid);
		videoAdatper = new VideoAdapter(context);
		jigouzigeid.setAdapter(videoAdatper);
		
		commentListView = (CommentListView) findViewById(R.id.comment_list);
		commentAdapter = new CommentAdapter(context);
		commentListView.setAdapter(commentAdapter);
		comment_more = (ImageView) findViewById(R.id.comment_more);
	}

	/**
	 * All five buttons share one listener that switches on the view id. is_follow is not included;
	 * its listener is set only after the details arrive.
	 */
	public void initEvent() {
		go_back.setOnClickListener(onClickListener);
		teacher_more.setOnClickListener(onClickListener);
		dynamic_more.setOnClickListener(onClickListener);
		comment_more.setOnClickListener(onClickListener);
		zixun.setOnClickListener(onClickListener);
	}
	
	/**
	 * Reads the saved user id, API token and RongIM token. Each falls back to "" when the key is
	 * missing.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}
	
	/**
	 * Runs only inside the details handler, because both fragments are built from the loaded
	 * organization. Each successful details response creates new fragments and a new adapter.
	 */
	private void InitViewPager(OrgModel org) {
		fragmentsList = new ArrayList<Fragment>();
		courseFragment = new CourseFragment(org.id);
		mIntroductionFragment = new IntroductionFragment(org);
		fragmentsList.add(mIntroductionFragment);
		fragmentsList.add(courseFragment);
		
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	// 在viewpager中的切换
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * The page position is used as the child index. For example, swiping to page 1 checks
		 * child 1 of teacher_tab_group.
		 */
		@Override
		public void onPageSelected(int position) {
			((RadioButton)teacher_tab_group.getChildAt(position)).setChecked(true);
		}
	
	}
	/**
	 * Dispatches on the view id. The three "more" buttons open full list screens and pass the same
	 * organization id as the "id" extra. zixun starts the chat flow, and btn_back closes the
	 * screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.zixun:
				connect(imtoken);
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.teacher_more:
				Intent intent = new Intent(context, OrgTeacherListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.dynamicmore:
				Intent intent2 = new Intent(context, OrgDynamicListActivity.class);
				intent2.putExtra("id", id);
				startActivity(intent2);
				break;
			case R.id.comment_more:
				Intent intent3 = new Intent(context, OrgCommentListActivity.class);
				intent3.putExtra("id", id);
				startActivity(intent3);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Connects only when the current process name equals the package name, so it does nothing from
	 * any other process. On success it opens a private chat with the first org_service entry,
	 * using its imUserId and the organization name as the title. If the details have not loaded or
	 * the service list is empty, nothing opens. A bad token and errors are only logged.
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
						if (RongIM.getInstance() != null && orgModel != null && orgModel.org_service != null && !orgModel.org_service.isEmpty())
							RongIM.getInstance().startPrivateChat(context,orgModel.org_service.get(0).imUserId,orgModel.name );
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.d("LoginActivity", "--onError" + errorCode);
					}
				});
		}
	}
	
	/**
	 * Builds the signed follow request. The TreeMap keeps the keys sorted for the signature
	 * helper. "sign" is added after the other four keys, so it is not part of its own input. The
	 * timestamp is in seconds, so 12345678 ms becomes "12345".
	 */
	private void doFllow() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", ""+System.currentTimeMillis()/1000);
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token", token);	
		
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		// The request description pairs the endpoint path with the parameter map.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/follow");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowHandler());

		// onComplete only delegates to super. The server reply is handled in getFllowHandler.
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
	    queue.
	    addHttpRequest(req1).
	    executeQueue(null, new LKHttpRequestQueueDone() {
	        @Override
	        public void onComplete() {
	            super.onComplete();
	        }
	    });
	}
	/**
	 * Both "code" and "msg" are read before the check. A reply without "msg" throws JSONException,
	 * which is only printed, so the button is not refreshed even when code is "0". On success the
	 * details are fetched again, and on any other code the server msg is shown.
	 */
	private LKAsyncHttpResponseHandler getFllowHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code =jobj.getString("code");
					String msg = jobj.getString("msg");
					if(code.equals("0")) {
						dogetFlollwDetail();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            } 
        };  
    }
	
	
	/**
	 * Same signed parameter set as doFllow, sent to the unfollow endpoint. The signature again
	 * covers timestamp, token, uid and org_id in sorted key order.
	 */
	private void doESCFllow() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", ""+System.currentTimeMillis()/1000);
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token", token);	
		
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/esc_follow");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getescFllowHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
	    queue.
	    addHttpRequest(req1).
	    executeQueue(null, new LKHttpRequestQueueDone() {
	        @Override
	        public void onComplete() {
	            super.onComplete();
	        }
	    });
	}
	/**
	 * Same handling as the follow reply. Code "0" triggers a details refetch so the button flips,
	 * and any other code shows the server msg.
	 */
	private LKAsyncHttpResponseHandler getescFllowHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code =jobj.getString("code");
					String msg = jobj.getString("msg");
					if(code.equals("0")) {
						dogetFlollwDetail();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            } 
        };  
    }

	/**
	 * Calls the same details endpoint as dogetDetail, with only id and uid and no signature. Its
	 * handler uses only the follow flag.
	 */
	private void dogetFlollwDetail() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", id);
		map.put("uid", uid);
		
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);		
		
		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowDetailHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
	    queue.
	    addHttpRequest(req1).
	    executeQueue("请求中", new LKHttpRequestQueueDone() {
	        @Override
	        public void onComplete() {
	            super.onComplete();
	        }
	    });
	}
	
	/**
	 * The parsed OrgModel is a local variable that shadows the field. The orgModel field, the
	 * pager and the header therefore stay unchanged, and only the follow image and its click
	 * action are replaced.
	 */
	private LKAsyncHttpResponseHandler getFllowDetailHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject job;
				try {
					job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONObject object =job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
							    .create();
						OrgModel orgModel = gson.fromJson(object.toString(), OrgModel.class);
						String  is_follow_flag = orgModel.is_follow;
						// "0" means not followed, so the button shows the unselected image and a
						// click follows. "1" shows the selected image and a click unfollows. Any
						// other value leaves the button as it was.
						if(is_follow_flag.equals("0")) {
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									doFllow();
								}
							});;
						} else if(is_follow_flag.equals("1")) {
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
	
	/**
	 * Builds four requests and runs them in a single queue, each with its own handler. The
	 * teacher, dynamic and comment requests ask for page "1" with pageSize "3" as a short preview;
	 * the full lists are on the screens opened from the "more" buttons.
	 */
	private void dogetDetail() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", id);
		map.put("uid", uid);
		
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);		
		
		LKHttpRequest req1 = new LKHttpRequest(mapend, getDetailHandler());
		
		TreeMap<String, Object> teachermap = new TreeMap<String, Object>();
		teachermap.put("org_id", id);
		teachermap.put("page", "1");
		teachermap.put("pageSize", "3");
		HashMap<String, Object> teachermapend3 = new HashMap<String, Object>();
		teachermapend3.put("methodName", "api/stu2/org/orgTch");
		teachermapend3.put("paramName", teachermap);	
		LKHttpRequest teacherreq = new LKHttpRequest(teachermapend3, getTeacherHandler());
		
		TreeMap<String, Object> dymap = new TreeMap<String, Object>();
		dymap.put("org_id", id);
		dymap.put("page", "1");
		dymap.put("pageSize", "3");
		HashMap<String, Object> dymapend3 = new HashMap<String, Object>();
		dymapend3.put("methodName", "api/stu2/org/dynamic");
		dymapend3.put("paramName", dymap);	
		LKHttpRequest dyrep = new LKHttpRequest(dymapend3, getDynamicHandler());
		
		TreeMap<String, Object> cmap = new TreeMap<String, Object>();
		cmap.put("org_id", id);
		cmap.put("page", "1");
		cmap.put("pageSize", "3");
		HashMap<String, Object> cmapend3 = new HashMap<String, Object>();
		cmapend3.put("methodName", "api/app/comments");
		cmapend3.put("paramName", cmap);	
		LKHttpRequest crep = new LKHttpRequest(cmapend3, getCommentHandler());
		

		// onComplete only delegates to super. All data arrives through the four request handlers.
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
	    queue.
	    addHttpRequest(req1,teacherreq,dyrep,crep).
	    executeQueue("请求中", new LKHttpRequestQueueDone() {
	        @Override
	        public void onComplete() {
	            super.onComplete();
	        }
	    });
	}
	
	/**
	 * This is the only place the orgModel field is assigned, which the chat callback later reads.
	 * It also fills both picture strips and the header, and sets the follow button the same way as
	 * getFllowDetailHandler.
	 */
	private LKAsyncHttpResponseHandler getDetailHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject job;
				try {
					job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONObject object =job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
							    .create();
						orgModel = gson.fromJson(object.toString(), OrgModel.class);
						// InitViewPager must run before refresh(), because mIntroductionFragment
						// is created there and is null until the first details response arrives.
						InitViewPager(orgModel);
						mIntroductionFragment.refresh();
						
						// Each list is cleared before adding, so a repeated details response
						// replaces the pictures instead of doubling them.
						galleryList.clear();
						galleryList.addAll(orgModel.org_environment);
						galleryAdatper.notifyDataSetChanged();
						
						zigeList.clear();
						zigeList.addAll(orgModel.org_identification);
						videoAdatper.notifyDataSetChanged();
						
						org_name.setText(orgModel.name);
						ImageLoader.getInstance().displayImage(orgModel.logo, org_image, new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.app_tubiao)
						.showImageForEmptyUri(R.drawable.app_tubiao)
						.showImageOnFail(R.drawable.app_tubiao)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build(), null);
						
						// A rating string from "1" to "5" picks the matching star drawable. A null
						// or any other value leaves org_star as it was.
						String star = orgModel.org_start;
						if(star!=null) {
							switch(star) {
							case "1":
								org_star.setImageResource(R.drawable.one_star);
								break;
							case "2":
								org_star.setImageResource(R.drawable.two_star);
								break;
							case "3":
								org_star.setImageResource(R.drawable.three_star);
								break;
							case "4":
								org_star.setImageResource(R.drawable.four_star);
								break;
							case "5":
								org_star.setImageResource(R.drawable.five_star);
								break;
							}
						}
						
						org_info.setText(orgModel.org_info);
						// Same follow-state rule as getFllowDetailHandler: "0" attaches follow,
						// "1" attaches unfollow, and other values change nothing.
						String  is_follow_flag = orgModel.is_follow;
						if(is_follow_flag.equals("0")) {
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									doFllow();
								}
							});
						} else if(is_follow_flag.equals("1")) {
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
	
	/**
	 * The TypeToken keeps the generic element type, so Gson builds DynamicModel items instead of
	 * untyped maps. Only the list field of the parsed object is copied into dynamicList.
	 */
	private LKAsyncHttpResponseHandler getDynamicHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject job;
				try {
					job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONObject object =job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
							    .create();
						dynamicList.clear();
						dynamicbaseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<DynamicModel>>() {}.getType());
						dynamicList.addAll(dynamicbaseModel.list);
						dynamicAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            }  
        };  
    }

	/**
	 * Same pattern as the dynamic handler, applied to the comment preview list.
	 */
	private LKAsyncHttpResponseHandler getCommentHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject job;
				try {
					job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONObject object =job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
							    .create();
						commentList.clear();
						commentbaseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<CommentModel>>() {}.getType());
						commentList.addAll(commentbaseModel.list);
						commentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            }  
        };  
    }
	/**
	 * Same pattern again, filling teacherList from the "rs" object's list.
	 */
	private LKAsyncHttpResponseHandler getTeacherHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject job;
				try {
					job = new JSONObject(json);
					if (job.getString("code").equals("0")) {
						JSONObject object =job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
							    .create();
						teacherList.clear();
						
						teacherbaseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<OrgTeacherModel>>() {}.getType());
						teacherList.addAll(teacherbaseModel.list);
						teacherAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            } 
        };  
    }
	
	
	
	/**
	 * Here code "1" is the case that does nothing, and any other code toasts the server msg. A
	 * missing "msg" key ends in the catch block before the check runs.
	 */
	private LKAsyncHttpResponseHandler getLoginHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code =jobj.getString("code");
					String msg = jobj.getString("msg");
					if(code.equals("1")) {
						
					} else {
						Toast.makeText(OrgDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
            } 
        };  
    }
	

	
	/*
	 * 机构教师列表
	 */
	class TeacherAdapter extends BaseAdapter {
		/**
		 * TeacherAdapter uses its context only through the inflater built in the constructor.
		 */
		private Context context;
		private LayoutInflater inflater;
		public TeacherAdapter(Context context)  
		{  
			this.context=context;  
			inflater =LayoutInflater.from(context);  
		}  
		
		@Override
		public int getCount()   
		{  
			// Counts the outer teacherList directly. The handler changes that list and then calls
			// notifyDataSetChanged so the count is read again.
			return teacherList.size();  
		}  
		
		@Override
		public Object getItem(int location) {  
			return teacherList.get(location);  
		}  
		
		@Override
		public long getItemId(int position) {  
			// The row id is just the position, because the list items carry no id used here.
			return position;  
		}
		
		/**
		 * This holder is stored in the row's tag, so recycled rows skip the findViewById lookups.
		 */
		public class AdapterViews {  
			public TextView org_teacher_name;
			public ImageView teacher_image;
			public TextView content;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews adapterviews=null;  
			// A null convertView means a new row, which is inflated and tagged. Otherwise the
			// holder is read back from the tag of the recycled row.
			if(convertView==null)  
			{  
				convertView =inflater.inflate(R.layout.org_teacher_list_item, null);  
				adapterviews=new AdapterViews();  

				adapterviews.org_teacher_name = (TextView) convertView.findViewById(R.id.org_teacher_name); 
				adapterviews.content = (TextView) convertView.findViewById(R.id.content); 
				adapterviews.teacher_image = (ImageView) convertView.findViewById(R.id.teacher_image);
				
				convertView.setTag(adapterviews);  
			}  
			else  
			{  
				adapterviews =(AdapterViews)convertView.getTag();
			}
			
			OrgTeacherModel model = teacherList.get(position);
			adapterviews.org_teacher_name.setText(model.tch_name);
			adapterviews.content.setText(model.info);
			
			// resetViewBeforeLoading clears a recycled row's old avatar while the new one loads.
			// The fade-in lasts 100 ms.
			ImageLoader.getInstance().displayImage(
			model.avatar,
			adapterviews.teacher_image,
			new DisplayImageOptions.Builder()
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
	}
	
	/*
	 * 动态列表
	 */
	class DinamicAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public DinamicAdapter(Context context)  
		{  
			this.context=context;  
			inflater =LayoutInflater.from(context);  
		}  
		
		@Override
		public int getCount()   
		{  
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
		
		/**
		 * The field names repeat the teacher holder, but they are bound to the dynamic layout's
		 * name, content and image ids.
		 */
		public class AdapterViews {  
			public TextView org_teacher_name;
			public ImageView teacher_image;
			public TextView content;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews adapterviews=null;  
			if(convertView==null)  
			{  
				convertView =inflater.inflate(R.layout.org_dynamic_list_item, null);  
				adapterviews=new AdapterViews();  

				adapterviews.org_teacher_name = (TextView) convertView.findViewById(R.id.org_dynamic_name); 
				adapterviews.content = (TextView) convertView.findViewById(R.id.content); 
				adapterviews.teacher_image = (ImageView) convertView.findViewById(R.id.dynamic_image);
				
				convertView.setTag(adapterviews);  
			}  
			else  
			{  
				adapterviews =(AdapterViews)convertView.getTag();
			}
			
			DynamicModel model = dynamicList.get(position);
			// Shows dy_name in the name view and dy_context in the content view.
			adapterviews.org_teacher_name.setText(model.dy_name);
			adapterviews.content.setText(model.dy_context);
			
			ImageLoader.getInstance().displayImage(
			model.pic,
			adapterviews.teacher_image,
			new DisplayImageOptions.Builder()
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
	}
	
	/*
	 * 评价列表
	 */
	class CommentAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		
		public CommentAdapter(Context context)  
		{  
			this.context=context;  
			inflater =LayoutInflater.from(context);  
		}  
		
		@Override
		public int getCount()   
		{  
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
		
		/**
		 * The comment holder adds a date view to the same three fields.
		 */
		public class AdapterViews {  
			public TextView org_teacher_name;
			public ImageView teacher_image;
			public TextView content;
			public TextView date;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews adapterviews=null;  
			if(convertView==null)  
			{  
				convertView =inflater.inflate(R.layout.org_comment_list_item, null);  
				adapterviews=new AdapterViews();  

				adapterviews.org_teacher_name = (TextView) convertView.findViewById(R.id.comment_name); 
				adapterviews.content = (TextView) convertView.findViewById(R.id.comment_content);
				adapterviews.date = (TextView) convertView.findViewById(R.id.date);
				adapterviews.teacher_image = (ImageView) convertView.findViewById(R.id.comment_image);
				
				convertView.setTag(adapterviews);  
			}  
			else  
			{  
				adapterviews =(AdapterViews)convertView.getTag();
			}
			
			CommentModel model = commentList.get(position);
			// create_time is shown exactly as the server sent it.
			adapterviews.date.setText(model.create_time);
			adapterviews.content.setText(model.content);
			adapterviews.org_teacher_name.setText(model.nickname);
			ImageLoader.getInstance().displayImage(
			model.avatar,
			adapterviews.teacher_image,
			new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_tubiao)
				.showImageForEmptyUri(R.drawable.app_tubiao)
				.showImageOnFail(R.drawable.app_tubiao)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(), null);
			return convertView;  
		}
	}
	
	
	/**
	 * Shows galleryList pictures. The display options are built once in the constructor and reused
	 * for every row.
	 */
	private class TeachVideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		
		TeachVideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		@Override
		public int getCount() {
			return galleryList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return galleryList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.activity_gallery_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_id);
				convertView.setTag(holder);
			} else {
				holder =(ViewHolder)convertView.getTag();
			}
			
			PicModel model = galleryList.get(position);
			
			ImageLoader.getInstance().displayImage(model.pic, holder.imageView,options);
			return convertView;
		}
		
		/**
		 * getView only assigns imageView; the three text fields are never set.
		 */
		public class ViewHolder {
			public ImageView imageView;
			public TextView textView;
			public TextView video_title;
			public TextView video_content;
		}
	}
	
	/**
	 * Shows zigeList pictures in the jigouzigeid strip, using the same item layout as the gallery.
	 */
	private class VideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		
		VideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_tubiao)
			.showImageForEmptyUri(R.drawable.app_tubiao)
			.showImageOnFail(R.drawable.app_tubiao)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		
		@Override
		public int getCount() {
			return zigeList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return zigeList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.activity_gallery_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_id);
				convertView.setTag(holder);
			} else {
				holder =(ViewHolder)convertView.getTag();
			}
			
			// Each row shows the picture at model.zj_pic.
			PicModelZJ model = zigeList.get(position);
			ImageLoader.getInstance().displayImage(model.zj_pic, holder.imageView,options);
			ImageLoader.getInstance().displayImage(
			model.zj_pic,
			holder.imageView,  
			new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_tubiao)
				.showImageForEmptyUri(R.drawable.app_tubiao)
				.showImageOnFail(R.drawable.app_tubiao)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(), null);
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageView;
			public TextView textView;
			public TextView video_title;
			public TextView video_content;
		}
	}
	
	/**
	 * A two-page adapter in which getItem builds a TeacherFragment from the position.
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
	 */
	class TeacherListFragment extends FragmentPagerAdapter {

		public TeacherListFragment(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return new TeacherFragment(position);
		}

		@Override
		public int getCount() {
			// The page count is fixed at two, matching the two tab buttons.
			return 2;
		}
 
	}
	
	
	
}
