/*
 * Shows one organization's detail screen, whose id arrives as the intent extra "id". onCreate
 * reads the stored login values, finds the views, creates list adapters over shared, still-empty
 * lists, and then queues four requests: detail, teachers, dynamics and comments. Each response
 * handler checks the JSON envelope, where code "0" means success and the payload is under "rs",
 * parses it with Gson, refills one shared list and notifies that list's adapter. The detail
 * handler also builds the two-page pager and sets the header, star image and follow button. Follow
 * and unfollow send signed requests; on success they re-fetch the detail only to update the follow
 * icon and its click action. The consult button connects to RongIM with the stored IM token and
 * opens a private chat with the organization's first service account.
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
import com.lorretix.organization.model.PicModel;
import com.lorretix.organization.model.PicModelZJ;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.CircleImageView;
import com.lorretix.organization.view.CommentListView;
import com.lorretix.organization.view.DynamicListView;
import com.lorretix.organization.view.HorizontalListView;
import com.lorretix.organization.view.TeacherListView;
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
 * The inner adapters read the outer lists directly rather than holding copies. Any handler that
 * refills one of those lists must therefore call notifyDataSetChanged on the matching adapter, or
 * the row counts the views hold will be stale.
 */
public class OrgDetailActivityOther extends BaseActivity
{
	private ImageView go_back,comment_more;
	private ImageView org_image,org_star,is_follow,zixun,teacher_more,dynamic_more;	
	private TextView org_info,org_name;
	private RadioGroup teacher_tab_group;
	private RadioButton teacher_tab_one,teacher_tab_two;
	private TeacherListView teacherListView;
	private TeacherAdapter teacherAdapter;
	private DynamicListView dynamicListView;
	private DinamicAdapter dynamicAdapter;
	private CommentListView commentListView;
	private CommentAdapter commentAdapter;
	/**
	 * id is the organization id taken from the intent and is sent as "id" or "org_id" in every
	 * request. init fills uid, token and imtoken from preferences, using an empty string for any
	 * missing key.
	 */
	private String id,uid,token,imtoken;
	private HorizontalListView gallery,jigouzigeid;
	private TeachVideoAdapter galleryAdatper;
	private VideoAdapter videoAdatper;
	private Context context;
	private CourseFragment courseFragment;
    private ArrayList<Fragment> fragmentsList;
    private WrapContentHeightViewPager mViewPager;
    /**
     * The pager holds exactly two pages, so a limit of 2 keeps both the introduction and course
     * fragments attached while the user switches tabs.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 2 ;
    private IntroductionFragment mIntroductionFragment;
    /**
     * Each list is cleared and refilled by its response handler, and the adapter of the same name
     * reads it by index in getCount and getView.
     */
    List<OrgTeacherModel> teacherList = new ArrayList<OrgTeacherModel>();
    /**
     * Each of these holders is replaced by the parsed page object on every successful response;
     * only its list field is copied into the shared list.
     */
    private ListBaseModel<OrgTeacherModel> teacherbaseModel = new ListBaseModel<OrgTeacherModel>();
    List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
    private ListBaseModel<DynamicModel> dynamicbaseModel = new ListBaseModel<DynamicModel>();
    List<CommentModel> commentList = new ArrayList<CommentModel>();
    private ListBaseModel<CommentModel> commentbaseModel = new ListBaseModel<CommentModel>();
    List<PicModel> galleryList = new ArrayList<PicModel>();
    List<PicModelZJ> zigeList = new ArrayList<PicModelZJ>();
    /**
     * baseModel holds the IM profile parsed by getHandler, and userInfo is built from it to
     * refresh RongIM's user cache.
     */
    private ImUserModel baseModel;
    private UserInfo userInfo;
	/**
	 * orgModel stays null until the first successful detail response sets it. connect's success
	 * callback checks it for null before opening a chat.
	 */
	public OrgModel orgModel;
	
	private String mTargetIds;//融云相关
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_detail);		
		context = this;
		// If the extra is absent, id is null and is still put into every request map.
		id = getIntent().getStringExtra("id");	
		//获取登陆信息
		init();		
		// init has already run, so uid is set before dogetDetail sends it. initViews must run
		// before dogetDetail because the response handlers write into the views and adapters
		// created there, and initEvent needs the views that initViews found.
		initViews();		
		initEvent();
		dogetDetail();
	}
	
	/**
	 * Creates each list adapter over its shared list while those lists are still empty. The pager
	 * gets no adapter here; InitViewPager sets one once the detail response provides the
	 * organization.
	 */
	public void initViews(){
		go_back = (ImageView)findViewById(R.id.btn_back);
		org_image = (ImageView)findViewById(R.id.org_image);
		org_name  = (TextView)findViewById(R.id.org_name);
		org_star  = (ImageView)findViewById(R.id.org_star);	
		org_info  = (TextView)findViewById(R.id.org_info);
		is_follow = (ImageView)findViewById(R.id.is_follow);
		zixun = (ImageView)findViewById(R.id.zixun);
		teacher_tab_group = (RadioGroup)findViewById(R.id.teacher_tab_group);
		teacher_tab_one   = (RadioButton)findViewById(R.id.teacher_tab_one);
		teacher_tab_two   = (RadioButton)findViewById(R.id.teacher_tab_two);
		//课程pager
		mViewPager = (WrapContentHeightViewPager) findViewById(R.id.course_pager);
		
		// Tab one maps to page 0 (introduction) and tab two to page 1 (courses), matching the
		// order in which InitViewPager adds the fragments. Swipes go the other way through
		// MyOnPageChangeListener, which checks the matching button, so tabs and pages stay in
		// step.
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
		// The teacher, dynamic and comment lists each show the rows their handlers load, and each
		// has a "more" image that opens a full list screen through onClickListener.
		teacherListView = (TeacherListView)findViewById(R.id.teacher_list);
		teacherAdapter = new TeacherAdapter(context);
		teacherListView.setAdapter(teacherAdapter);		
		teacher_more = (ImageView)findViewById(R.id.teacher_more);
		
		dynamicListView = (DynamicListView)findViewById(R.id.dynamiclist);
		dynamicAdapter = new DinamicAdapter(context);
		dynamicListView.setAdapter(dynamicAdapter);
		dynamic_more = (ImageView)findViewById(R.id.dynamicmore);
		
		// gallery shows galleryList, which is filled from the organization's org_environment
		// pictures. jigouzigeid shows zigeList, which is filled from org_identification. Both
		// lists are set by getDetailHandler.
		gallery = (HorizontalListView)findViewById(R.id.envid);
		galleryAdatper = new TeachVideoAdapter(context);
		gallery.setAdapter(galleryAdatper);
		
		jigouzigeid = (HorizontalListView)findViewById(R.id.jigouzigeid);
		videoAdatper = new VideoAdapter(context);
		jigouzigeid.setAdapter(videoAdatper);
		
		commentListView = (CommentListView)findViewById(R.id.comment_list);
		commentAdapter = new CommentAdapter(context);
		commentListView.setAdapter(commentAdapter);	
		comment_more = (ImageView)findViewById(R.id.comment_more);
		
		
	}
	/**
	 * All five buttons share one listener that switches on the view id. is_follow is not wired
	 * here; the detail handlers set its listener according to the current follow state.
	 */
	public void initEvent(){
		go_back.setOnClickListener(onClickListener);
		teacher_more.setOnClickListener(onClickListener);
		dynamic_more.setOnClickListener(onClickListener);
		comment_more.setOnClickListener(onClickListener);
		zixun.setOnClickListener(onClickListener);
	}
	
	/**
	 * Values come from the app-wide preferences; a missing key yields "", which the request
	 * methods still send as uid or token.
	 */
	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}
	
	/**
	 * Builds new fragments and a new pager adapter each time it is called, and getDetailHandler
	 * calls it on every successful detail response. It must run before mIntroductionFragment is
	 * used, because this is where that fragment is created.
	 */
	private void InitViewPager(OrgModel org) {
    	fragmentsList = new ArrayList<Fragment>();
    	courseFragment = new CourseFragment(org.id);
		mIntroductionFragment = new IntroductionFragment(org);
		fragmentsList.add(mIntroductionFragment);
		fragmentsList.add(courseFragment);
		
        // Fragment positions come from fragmentsList, so index 0 is the introduction and index 1
        // is courses, matching the tab buttons.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); 
    }
/**
 * 滑动切换tab页
 *
 */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
    	
        @Override  
        public void onPageSelected(int position) {
        	((RadioButton)teacher_tab_group.getChildAt(position)).setChecked(true);
        } 
         
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        } 
         
        @Override  
        public void onPageScrollStateChanged(int arg0) {
        } 
         
    } 
	
	/**
	 * Adds nothing to the base call. The detail and lists load once in onCreate, so returning to
	 * this screen does not reload them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * <p>连接融云服务器，成功后打开与机构客服的私聊。</p>
	 * <p>Connect the Server, then open a private chat with the organization's service account.</p>
	 */
	private void connect(String token) {

		// The connect runs only when the current process name equals the package name, that is, in
		// the app's main process. In any other process a consult click does nothing.
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {

			// Each consult click calls connect again with the token passed in. The chat opens only
			// from onSuccess; token and connection errors are only logged, with no message to the
			// user.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				/**
				 *  Token 错误。
				 */
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");

				}

				/**
				 *  连接融云成功
				 * @param userid 当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					// The chat goes to the imUserId of the first org_service entry and is titled
					// with the organization name. If the detail has not loaded or org_service is
					// empty, the connection still succeeds but no chat opens.
					if (RongIM.getInstance() != null && orgModel != null && orgModel.org_service != null && !orgModel.org_service.isEmpty())
					{
						RongIM.getInstance().startPrivateChat(context, orgModel.org_service.get(0).imUserId, orgModel.name);
					}
				}
				
				/**
				 *  连接融云失败
				 *  @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	
	/**
	 * Binds dynamicList rows. Each row shows the dynamic's name, text and picture.
	 */
	class DinamicAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		public DinamicAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			// Uses the view-holder pattern. A new row is inflated once and its child views are
			// cached in an AdapterViews stored as the tag. A recycled row reads the holder back
			// from its tag and skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.org_dynamic_list_item, null);
				views = new AdapterViews();
				

				views.org_teacher_name = (TextView) convertView
						.findViewById(R.id.org_dynamic_name);
				views.content = (TextView) convertView
						.findViewById(R.id.content);
				
				views.teacher_image = (ImageView) convertView
						.findViewById(R.id.dynamic_image);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			DynamicModel model = dynamicList.get(position);
			views.org_teacher_name.setText(model.dy_name);
			views.content.setText(model.dy_context);			

			// One placeholder covers loading, empty URL and failure. resetViewBeforeLoading clears
			// a recycled row's old picture before the new one arrives. RGB_565 uses 2 bytes per
			// pixel instead of 4, so a 200×200 image takes 80,000 bytes rather than 160,000.
			ImageLoader.getInstance().displayImage(model.pic,
					views.teacher_image, new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),
					new SimpleImageLoadingListener());

			return convertView;
		
		}
		/**
		 * The field names follow the teacher row, but here they hold the dynamic's name, its text
		 * and its picture.
		 */
		public class AdapterViews {
			public TextView org_teacher_name, content;
			public ImageView teacher_image;
		}
	}

	/**
	 * Binds commentList rows, showing nickname, text, date and an avatar in a CircleImageView.
	 */
	class CommentAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
		public CommentAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.org_comment_list_item, null);
				views = new AdapterViews();
				
	
				views.org_teacher_name = (TextView) convertView
						.findViewById(R.id.comment_name);
				views.content = (TextView) convertView
						.findViewById(R.id.comment_content);
				views.teacher_image = (CircleImageView) convertView
						.findViewById(R.id.comment_image);
				views.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			CommentModel model = commentList.get(position);
			// create_time is shown exactly as the server sent it, with no formatting.
			views.date.setText(model.create_time);
			views.content.setText(model.content);
			views.org_teacher_name.setText(model.nickname);
			// IN_SAMPLE_INT decodes the avatar shrunk by a whole-number subsampling factor.
			// cacheInMemory keeps decoded avatars in memory, so rows scrolled back into view reuse
			// them.
			ImageLoader.getInstance().displayImage(model.avatar,
					views.teacher_image, new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.app_tubiao)
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.cacheInMemory(true).cacheOnDisk(true)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.bitmapConfig(Bitmap.Config.RGB_565).build(), null);
	
			return convertView;
		
		}
		public class AdapterViews {
			public TextView org_teacher_name, content;
			public TextView date;
			public CircleImageView teacher_image;
		}
	}

	
	
	/**
	 * Binds teacherList rows, showing tch_name, info and the avatar, using the same row recycling
	 * and image options as the dynamic list.
	 */
	class TeacherAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		public TeacherAdapter(Context context) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.org_teacher_list_item, null);
				views = new AdapterViews();
				

				views.org_teacher_name = (TextView) convertView
						.findViewById(R.id.org_teacher_name);
				views.content = (TextView) convertView
						.findViewById(R.id.content);
				views.teacher_image = (ImageView) convertView
						.findViewById(R.id.teacher_image);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			OrgTeacherModel model = teacherList
					.get(position);
			views.org_teacher_name.setText(model.tch_name);
			views.content.setText(model.info);
			

			ImageLoader.getInstance().displayImage(model.avatar,
					views.teacher_image, new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.app_tubiao)
							.showImageOnFail(R.drawable.app_tubiao)
							.showImageOnLoading(R.drawable.app_tubiao)
							.resetViewBeforeLoading(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.considerExifParams(true)
							.displayer(new FadeInBitmapDisplayer(100)).build(),
					new SimpleImageLoadingListener());

			return convertView;
		
		}
		public class AdapterViews {
			public TextView org_teacher_name, content;
			public ImageView teacher_image;
		}
	}
	
	/**
	 * Supplies the environment pictures in galleryList to the horizontal gallery. Each item
	 * inflates activity_gallery_item and fills only its image view.
	 */
	private class TeachVideoAdapter extends BaseAdapter {
	    private LayoutInflater inflater;
	    private DisplayImageOptions options;

	    public class ViewHolder {
	        public TextView textView, video_title, video_content;
	        public ImageView imageView;

	    }

	    TeachVideoAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	        options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.ic_launcher)
	                .showImageForEmptyUri(R.drawable.ic_launcher)
	                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
	                .cacheOnDisk(true).considerExifParams(true)
	                .bitmapConfig(Bitmap.Config.RGB_565).build();
	    }

	    @Override
	    public int getCount() {
	        return galleryList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return  galleryList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.activity_gallery_item,
	                    null);
	            holder = new ViewHolder();
	            holder.imageView = (ImageView) convertView
	                    .findViewById(R.id.gallery_id);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Each call builds its own display options with the app_tubiao placeholder and integer
	        // subsampling before loading model.pic.
	        PicModel model = galleryList.get(position);
	        ImageLoader.getInstance().displayImage(
	              model.pic, holder.imageView,
	                new DisplayImageOptions.Builder()
	                        .showImageOnLoading(R.drawable.app_tubiao)
	                        .showImageForEmptyUri(R.drawable.app_tubiao)
	                        .showImageOnFail(R.drawable.app_tubiao)
	                        .cacheInMemory(true).cacheOnDisk(true)
	                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	                        .bitmapConfig(Bitmap.Config.RGB_565).build(), null);

	        return convertView;
	    }
	}
	/**
	 * Supplies the identification pictures in zigeList to jigouzigeid, reusing the same item
	 * layout as the environment gallery.
	 */
	private class VideoAdapter extends BaseAdapter {
	    private LayoutInflater inflater;
	    private DisplayImageOptions options;

	    public class ViewHolder {
	        public TextView textView, video_title, video_content;
	        public ImageView imageView;

	    }

	    VideoAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	        options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.app_tubiao)
	                .showImageForEmptyUri(R.drawable.app_tubiao)
	                .showImageOnFail(R.drawable.app_tubiao).cacheInMemory(true)
	                .cacheOnDisk(true).considerExifParams(true)
	                .bitmapConfig(Bitmap.Config.RGB_565).build();
	    }

	    @Override
	    public int getCount() {
	        return zigeList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return  zigeList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.activity_gallery_item,
	                    null);
	            holder = new ViewHolder();
	            holder.imageView = (ImageView) convertView
	                    .findViewById(R.id.gallery_id);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // The picture URL comes from zj_pic on each PicModelZJ entry.
	        PicModelZJ model = zigeList.get(position);
	        ImageLoader.getInstance().displayImage(
	              model.zj_pic, holder.imageView, options);
	        ImageLoader.getInstance().displayImage(
	                model.zj_pic, holder.imageView,
	                new DisplayImageOptions.Builder()
	                        .showImageOnLoading(R.drawable.app_tubiao)
	                        .showImageForEmptyUri(R.drawable.app_tubiao)
	                        .showImageOnFail(R.drawable.app_tubiao)
	                        .cacheInMemory(true).cacheOnDisk(true)
	                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	                        .bitmapConfig(Bitmap.Config.RGB_565).build(), null);

	        return convertView;
	    }
	}
	
	/**
	 * A pager adapter with a fixed count of two; each getItem call builds a new TeacherFragment
	 * given its page position.
	 */
	class TeacherListFragment extends FragmentPagerAdapter{

		public TeacherListFragment(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new TeacherFragment(position);
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		
	}
	
	
	/**
	 * Sends a follow request for this organization. TreeMap keeps keys sorted, so the map given to
	 * the signer iterates as org_id, timestamp, token, uid. sign is added only after it is
	 * computed, so it is not part of its own input. The timestamp is in seconds: 12345678 ms
	 * becomes "12345".
	 */
	private void doFllow()
	{
		TreeMap<String,Object> map = new TreeMap<String,Object>();
		
		map.put("timestamp", System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map)); 
		// The outer map pairs the API path under "methodName" with the parameter map under
		// "paramName"; LKHttpRequest takes it together with the response handler.
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName", "api/stu2/org/follow");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowHandler());		
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();					
				
			}
		});				
	}
	
	/**
	 * On code "0" the follow state is re-fetched, so the icon and click action flip only after the
	 * server confirms. Any other code shows the server's msg as a toast. msg is read before the
	 * code check, so a response without msg throws, and the exception is only printed.
	 */
	private LKAsyncHttpResponseHandler getFllowHandler()
	{
		return new LKAsyncHttpResponseHandler()
		{
			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");							
					if(code.equals("0")){
						dogetFlollwDetail();
						
					}else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}
		};
	}
	
	/**
	 * Same as doFllow, with identical parameters and signing, but posts to the esc_follow path to
	 * stop following.
	 */
	private void doESCFllow()
	{
		TreeMap<String,Object> map = new TreeMap<String,Object>();
		
		map.put("timestamp", System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("org_id", id);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map)); 
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName", "api/stu2/org/esc_follow");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getescFllowHandler());		
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();					
				
			}
		});				
	}
	
	/**
	 * Mirrors the follow handler: success refreshes the follow state, and any other code toasts
	 * msg.
	 */
	private LKAsyncHttpResponseHandler getescFllowHandler()
	{
		return new LKAsyncHttpResponseHandler()
		{
			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");							
					if(code.equals("0")){
						dogetFlollwDetail();
					}else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}
		};
	}
	
	/**
	 * Calls the same details2 endpoint as the first load, with id and uid and no signature. Its
	 * handler updates only the follow icon and listener and leaves the rest of the screen
	 * unchanged.
	 */
	private void dogetFlollwDetail(){
	//机构详情
		TreeMap<String,Object> map = new TreeMap<String,Object>();		
		map.put("id", id);			
		map.put("uid", uid);		
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getFllowDetailHandler());		
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("请求中", new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();					
				
			}
		});				
	}
	
	private LKAsyncHttpResponseHandler getFllowDetailHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if(code.equals("0"))
					{
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						
						// This local shadows the orgModel field, so the field keeps the values
						// from the first load.
						OrgModel orgModel = gson.fromJson(
								object.toString(), OrgModel.class);
						
						// "0" shows the unselected icon and makes a click follow; "1" shows the
						// selected icon and makes a click unfollow. Any other value leaves the
						// icon and listener as they were. Each call replaces the previous
						// listener, so only one action is bound at a time.
						final String is_follow_flag = orgModel.is_follow;						
						if(is_follow_flag.equals("0"))
						{
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {							
								@Override
								public void onClick(View v) {
									doFllow();
								}
							});
						}else if(is_follow_flag.equals("1"))
						{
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
	 * Builds four requests and runs them in one queue. Details go to details2 with id and uid.
	 * Teachers, dynamics and comments each ask for page "1" with pageSize "3" by org_id, so this
	 * screen requests only the first three of each. The full lists are opened through the "more"
	 * buttons.
	 */
	private void dogetDetail(){
	//机构详情
		TreeMap<String,Object> map = new TreeMap<String,Object>();		
		map.put("id", id);			
		map.put("uid", uid);		
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName", "api/stu2/org/details2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getDetailHandler());	
		
		TreeMap<String,Object> teachermap = new TreeMap<String,Object>();		
		teachermap.put("org_id", id);	
		teachermap.put("page", "1");
		teachermap.put("pageSize", "3");
		HashMap<String,Object> teachermapend3 = new HashMap<String,Object>();
		teachermapend3.put("methodName", "api/stu2/org/orgTch");
		teachermapend3.put("paramName", teachermap);
		LKHttpRequest teacherreq = new LKHttpRequest(teachermapend3, getTeacherHandler());	
		
		
		TreeMap<String,Object> dymap = new TreeMap<String,Object>();		
		dymap.put("org_id", id);	
		dymap.put("page", "1");
		dymap.put("pageSize", "3");
		HashMap<String,Object> dymapend3 = new HashMap<String,Object>();
		dymapend3.put("methodName", "api/stu2/org/dynamic");
		dymapend3.put("paramName", dymap);
		LKHttpRequest dyrep = new LKHttpRequest(dymapend3, getDynamicHandler());	
		TreeMap<String,Object> cmap = new TreeMap<String,Object>();		
		cmap.put("org_id", id);	
		cmap.put("page", "1");
		cmap.put("pageSize", "3");
		HashMap<String,Object> cmapend3 = new HashMap<String,Object>();
		cmapend3.put("methodName", "api/app/comments");
		cmapend3.put("paramName", cmap);
        LKHttpRequest crep = new LKHttpRequest(cmapend3, getCommentHandler());	
		// Each request carries its own handler, so a failure in one list does not stop the others
		// from filling.
		new LKHttpRequestQueue().addHttpRequest(req1,teacherreq,dyrep,crep).executeQueue("请求中", new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();					
				
			}
		});				
	}
	
	/**
	 * On code "0" it stores the parsed organization in the field, builds the pager, fills both
	 * galleries and sets the header, star, info and follow button. Code "107" opens the login
	 * screen without finishing this one. Any other code is ignored silently.
	 */
	private LKAsyncHttpResponseHandler getDetailHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if(code.equals("0"))
					{
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						
						orgModel = gson.fromJson(
								object.toString(), OrgModel.class);
						
						// InitViewPager must come first because it creates mIntroductionFragment,
						// which the next two lines pass the model to and refresh.
						InitViewPager(orgModel);
						mIntroductionFragment.setmInfo(orgModel);
						mIntroductionFragment.refresh();
						
						// Clearing before addAll replaces the previous pictures rather than
						// appending duplicates when the detail loads again.
						galleryList.clear();
						galleryList.addAll(orgModel.org_environment);
						galleryAdatper.notifyDataSetChanged();
						
						zigeList.clear();
						zigeList.addAll(orgModel.org_identification);
						videoAdatper.notifyDataSetChanged();
						
						org_name.setText(orgModel.name);
						ImageLoader.getInstance().displayImage(orgModel.logo,org_image,new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.app_tubiao)
						.showImageForEmptyUri(R.drawable.app_tubiao)
						.showImageOnFail(R.drawable.app_tubiao).cacheInMemory(true)
						.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).build(),null);
						
						// org_start "1" to "5" picks the matching star image; for example, "3"
						// sets three_star. A null or any other value keeps whatever image the
						// layout already shows.
						String star = orgModel.org_start;
						if(star!=null)
						{
							switch (star) {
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
						// Same follow-state rule as getFllowDetailHandler: "0" binds follow, "1"
						// binds unfollow, and other values change nothing.
						final String is_follow_flag = orgModel.is_follow;						
						if(is_follow_flag.equals("0"))
						{
							is_follow.setImageResource(R.drawable.guanzhu_unselect);
							is_follow.setOnClickListener(new View.OnClickListener() {							
								@Override
								public void onClick(View v) {
									doFllow();
								}
							});
						}else if(is_follow_flag.equals("1"))
						{
							is_follow.setImageResource(R.drawable.guanzhuz_select);
							is_follow.setOnClickListener(new View.OnClickListener() {							
								@Override
								public void onClick(View v) {
									doESCFllow();
								}
							});
						}
					}else if(code.equals("107"))
					{					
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
	 * The payload is a ListBaseModel of DynamicModel. The TypeToken subclass carries the generic
	 * argument that a plain Class object cannot, so Gson builds DynamicModel elements.
	 */
	private LKAsyncHttpResponseHandler getDynamicHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if(code.equals("0"))
					{
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						// The list is emptied before parsing and notified only after addAll, so
						// the adapter sees either the old rows or the complete new page.
						dynamicList.clear();
						dynamicbaseModel = gson.fromJson(
								object.toString(), new TypeToken<ListBaseModel<DynamicModel>>() {
								}.getType());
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
	 * Same flow as the dynamic handler, but it parses CommentModel elements into commentList for
	 * the comment adapter. Non-zero codes leave the old rows in place.
	 */
	private LKAsyncHttpResponseHandler getCommentHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if(code.equals("0"))
					{
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						commentList.clear();
						commentbaseModel = gson.fromJson(
								object.toString(), new TypeToken<ListBaseModel<CommentModel>>() {
								}.getType());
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
	 * Same flow for teachers: it parses OrgTeacherModel elements, replaces teacherList and
	 * notifies teacherAdapter. Non-zero codes leave the old rows in place.
	 */
	private LKAsyncHttpResponseHandler getTeacherHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if(code.equals("0"))
					{
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						teacherList.clear();
						teacherbaseModel = gson.fromJson(
								object.toString(), new TypeToken<ListBaseModel<OrgTeacherModel>>() {
								}.getType());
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
	 * Treats code "1" as success and does nothing for it; any other code shows the server's msg as
	 * a toast over this activity.
	 */
	private LKAsyncHttpResponseHandler getLoginHandler()
	{
		return new LKAsyncHttpResponseHandler()
		{
			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");							
					if(code.equals("1")){
					}else {
						Toast.makeText(OrgDetailActivityOther.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}
		};
	}
	
	/**
	 * Requests the current student's IM profile with the same timestamp, token and sign scheme as
	 * follow. The IM id is "stu_" plus uid, so uid "42" gives "stu_42". The sorted keys the signer
	 * sees are imUserId, timestamp, token, uid.
	 */
	private void doGetImUserInfo()
	{
		TreeMap<String,Object> map = new TreeMap<String,Object>();
		
		map.put("timestamp", System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("imUserId", "stu_"+uid);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map)); 
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName", "api/app/getImUserInfo");
		mapend.put("paramName", map);	
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());		
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();					
				
			}
		});				
	}
	
	/**
	 * On code "0" it parses rs into ImUserModel and builds a UserInfo with id "stu_"+uid, the
	 * nickname and the avatar URI. It then refreshes RongIM's cache, so chats show this name and
	 * picture for the current user. Other codes toast msg.
	 */
	private LKAsyncHttpResponseHandler getHandler()
	{
		return new LKAsyncHttpResponseHandler()
		{
			@Override
			public void successAction(Object obj) {
				final String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");							
					if(code.equals("0")){
						Gson gson = new GsonBuilder()
						.disableHtmlEscaping().create();
						
						JSONObject object = jobj.getJSONObject("rs");
						baseModel = gson.fromJson(
								object.toString(), ImUserModel.class);
						// 刷新融云的用户信息缓存
						userInfo = new UserInfo("stu_"+uid,baseModel.nickname,
								Uri.parse(baseModel.avatar));
						RongIM.getInstance().refreshUserInfoCache(userInfo);
						
					}else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}
		};
	}
	
	/**
	 * Shared by the back, consult and three "more" buttons. The list screens receive the
	 * organization id under the extra key "id". Ids not listed fall to default and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			
			case R.id.btn_back:
				finish();
				break;
			case R.id.zixun:
				// Uses the imtoken read in init; if none was stored, "" is passed to connect.
				connect(imtoken);
				break;
			case R.id.teacher_more:
				intent = new Intent(context,OrgTeacherListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.dynamicmore:
				intent = new Intent(context,OrgDynamicListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			case R.id.comment_more:
				intent = new Intent(context,OrgCommentListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
			
			default:
				break;
			}
		}

		
	};
}
