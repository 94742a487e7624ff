/*
 * Shows an organization's introduction page: its description text, short previews of its teachers,
 * news items and comments, a horizontal strip of environment photos and a credential image. When
 * the activity is created, the fragment reads the organization model back from its arguments and
 * loads the user id from preferences. It then binds one adapter per list and queues four HTTP
 * requests: details, teachers, dynamics and comments. Each response handler parses the JSON, acts
 * only on code "0", refills a list held by the fragment in place and notifies the matching
 * adapter, which reads that same list. "More" buttons and item taps open other activities with the
 * organization id or image URLs.
 */
package com.lorretix.organization.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.DynamicDetailActivity;
import com.lorretix.organization.activity.GalleryImagesActivity;
import com.lorretix.organization.activity.LoginUpdateActivity;
import com.lorretix.organization.activity.OrgCommentListActivity;
import com.lorretix.organization.activity.OrgDynamicListActivity;
import com.lorretix.organization.activity.OrgTeacherListActivity;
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
import com.lorretix.organization.view.CircleImageView;
import com.lorretix.organization.view.CommentListView;
import com.lorretix.organization.view.DynamicListView;
import com.lorretix.organization.view.HorizontalListView;
import com.lorretix.organization.view.TeacherListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介
 * 
 */
public class IntroductionFragment extends Fragment {

	/**
	 * Set from getActivity() in onCreateView, before onActivityCreated builds the adapters and
	 * intents that use it.
	 */
	public Context context;
	/**
	 * Its id is sent with every request in dogetDetail and passed to each "more" screen.
	 */
	private OrgModel mInfo;
	/**
	 * Root layout inflated in onCreateView; refresh() checks it for null so text is not set before
	 * inflation.
	 */
	private View view = null;
	private TextView org_detail;
	private TeacherListView teacherListView;
	private TeacherAdapter teacherAdapter;
	/**
	 * Backing list of TeacherAdapter; the teacher handler clears and refills this same object, so
	 * the adapter keeps seeing it.
	 */
	List<OrgTeacherModel> teacherList = new ArrayList<OrgTeacherModel>();
	/**
	 * Replaced by each parsed teacher response; only its list is copied into teacherList.
	 */
	private ListBaseModel<OrgTeacherModel> teacherbaseModel = new ListBaseModel<OrgTeacherModel>();

	/**
	 * Read in init() from preferences, as "" when absent, and sent as "uid" with the details
	 * request.
	 */
	private String uid;
	private String token;

	private ImageView teacher_more;// 查看更多机构师资
	private ImageView dynamic_more;// 查看更多机构动态
	private ImageView comment_more;// 查看更多评论

	private CommentListView commentListView;
	private CommentAdapter commentAdapter;

	private DynamicListView dynamicListView;
	private DinamicAdapter dynamicAdapter;
	
	private ImageView show_image;

	private HorizontalListView gallery;

	private TeachVideoAdapter galleryAdatper;
	/**
	 * Credential pictures from the details response; the first is shown in show_image, and tapping
	 * it sends all of them to the gallery.
	 */
	List<PicModelZJ> zigeList = new ArrayList<PicModelZJ>();
	/**
	 * Picture URLs of galleryList in the same order, so a tapped strip position is also the index
	 * of that photo in the gallery activity.
	 */
	ArrayList<String> enviroment=new ArrayList<String>();
	List<CommentModel> commentList = new ArrayList<CommentModel>();
	private ListBaseModel<CommentModel> commentbaseModel = new ListBaseModel<CommentModel>();
	List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private ListBaseModel<DynamicModel> dynamicbaseModel = new ListBaseModel<DynamicModel>();
	/**
	 * Backing list of the environment strip, refilled in place by the details handler.
	 */
	List<PicModel> galleryList = new ArrayList<PicModel>();

	/** The system recreates the fragment through this one, with the arguments it was given. */
	public IntroductionFragment() {
	}

	/**
	 * mInfo is kept in the arguments too, from which onActivityCreated reads it back; it must be
	 * non-null, since dogetDetail reads mInfo.id. org_info is shown by refresh().
	 */
	public IntroductionFragment(OrgModel mInfo) {
		this.mInfo = mInfo;
		Bundle args = new Bundle();
		args.putSerializable("mInfo", mInfo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here because the adapters, listeners and intents created later all use this
		// context.
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_introdection, container,
				false);
		// Found now so that refresh(), called from onResume, can set the organization description.
		org_detail = (TextView) view.findViewById(R.id.org_detail);
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView in the lifecycle, so view and org_detail exist, and the
		// text is set again on each resume.
		refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores mInfo from the arguments, which also covers a fragment the system recreated
		// with the no-argument constructor; the arguments must hold "mInfo".
		mInfo = (OrgModel) getArguments().getSerializable("mInfo");
		// Must run before dogetDetail, whose details request includes uid.
		init();
		teacherListView = (TeacherListView) view.findViewById(R.id.teacher_list);
		teacherAdapter = new TeacherAdapter(context);
		teacherListView.setAdapter(teacherAdapter);

		teacher_more = (ImageView) view.findViewById(R.id.teacher_more);

		dynamicListView = (DynamicListView) view.findViewById(R.id.dynamiclist);
		dynamicAdapter = new DinamicAdapter(context);
		dynamicListView.setAdapter(dynamicAdapter);

		dynamic_more = (ImageView) view.findViewById(R.id.dynamicmore);

		// Opens the detail screen for the tapped news item, passing the model taken from the
		// adapter as the "model" extra.
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DynamicModel soure = (DynamicModel) parent.getAdapter()
						.getItem(position);

				Intent intent = new Intent(context,
						DynamicDetailActivity.class);
				intent.putExtra("model", soure);
				startActivity(intent);
			}
		});

		gallery = (HorizontalListView) view.findViewById(R.id.envid);
		galleryAdatper = new TeachVideoAdapter(context);
		gallery.setAdapter(galleryAdatper);
		// Sends the whole URL list plus the tapped index; tapping the third photo, for example,
		// sends position 2, which points at the third URL in enviroment.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intentGallery = new Intent(context,
						GalleryImagesActivity.class);
				intentGallery.putStringArrayListExtra("list", enviroment);
				intentGallery.putExtra("position",position);
				startActivity(intentGallery);
			}
		});

		commentListView = (CommentListView) view.findViewById(R.id.comment_list);
		commentAdapter = new CommentAdapter(context);
		commentListView.setAdapter(commentAdapter);
		comment_more = (ImageView) view.findViewById(R.id.comment_more);
		
		show_image=(ImageView)view.findViewById(R.id.show_image);
		
		
		// Called only after all four adapters exist, because the response handlers call
		// notifyDataSetChanged on them.
		dogetDetail();
		initEvent();
	}

	public void initEvent() {
		teacher_more.setOnClickListener(onClickListener);
		dynamic_more.setOnClickListener(onClickListener);
		comment_more.setOnClickListener(onClickListener);
		show_image.setOnClickListener(onClickListener);
	}

	/**
	 * One listener shared by the three "more" buttons and the credential image, dispatching on the
	 * clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teacher_more:
				Intent intent = new Intent(context,
						OrgTeacherListActivity.class);
				intent.putExtra("id", mInfo.id);
				startActivity(intent);

				break;
			case R.id.show_image:
				// Built fresh on each tap from zigeList. No position is passed, so the gallery
				// opens without a chosen start index.
				ArrayList<String> list=new ArrayList<String>();
				for(PicModelZJ model:zigeList){
					list.add(model.zj_pic);
				}
				Intent intentGallery = new Intent(context,GalleryImagesActivity.class);
				intentGallery.putStringArrayListExtra("list", list);
				startActivity(intentGallery);
				break;
			case R.id.dynamicmore:
				Intent intent2 = new Intent(context,
						OrgDynamicListActivity.class);
				intent2.putExtra("id", mInfo.id);
				startActivity(intent2);
				break;
			case R.id.comment_more:
				Intent intent3 = new Intent(context,
						OrgCommentListActivity.class);
				intent3.putExtra("id", mInfo.id);
				startActivity(intent3);
				break;
			}
		}
	};

	private void dogetDetail() {
		// A TreeMap keeps the parameters ordered by key, so here "id" comes before "uid".
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", mInfo.id);
		map.put("uid", uid);
		// The request wraps the API path under "methodName" and the parameter map under
		// "paramName".
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName",
				"api/stu2/org/details2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getDetailHandler());

		// 机构师资
		TreeMap<String, Object> teachermap = new TreeMap<String, Object>();
		teachermap.put("org_id", mInfo.id);
		// Page 1 with pageSize "3" fetches only the first three teachers for the preview; the full
		// list is on the screen opened by teacher_more. Both values are sent as strings.
		teachermap.put("page", "1");
		teachermap.put("pageSize", "3");
		HashMap<String, Object> teachermapend3 = new HashMap<String, Object>();
		teachermapend3.put("methodName", "api/stu2/org/orgTch");
		teachermapend3.put("paramName", teachermap);
		LKHttpRequest teacherreq = new LKHttpRequest(teachermapend3,
				getTeacherHandler());

		// 机构动态
		TreeMap<String, Object> dymap = new TreeMap<String, Object>();
		dymap.put("org_id", mInfo.id);
		dymap.put("page", "1");
		dymap.put("pageSize", "3");
		HashMap<String, Object> dymapend3 = new HashMap<String, Object>();
		dymapend3
				.put("methodName", "api/stu2/org/dynamic");
		dymapend3.put("paramName", dymap);
		LKHttpRequest dyrep = new LKHttpRequest(dymapend3, getDynamicHandler());

		// 机构评论
		TreeMap<String, Object> cmap = new TreeMap<String, Object>();
		cmap.put("org_id", mInfo.id);
		cmap.put("page", "1");
		cmap.put("pageSize", "3");
		HashMap<String, Object> cmapend3 = new HashMap<String, Object>();
		cmapend3.put("methodName", "api/app/comments");
		cmapend3.put("paramName", cmap);
		LKHttpRequest crep = new LKHttpRequest(cmapend3, getCommentHandler());

		// The four requests run as one queue that shows the "请求中" message while it runs; each
		// response goes to its own handler, and onComplete adds nothing beyond the superclass.
		new LKHttpRequestQueue().addHttpRequest(req1,  
				teacherreq, dyrep, crep).executeQueue(  
						"请求中", new LKHttpRequestQueueDone() {  
							@Override  
							public void onComplete() {  
								super.onComplete();  
							}}
				);
	}

	private LKAsyncHttpResponseHandler getDetailHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {

				// The response body arrives as JSON text. A missing "code" or "rs" throws a
				// JSONException, which is printed, and every list is left as it was.
				String json = (String) obj;

				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					// "0" means success; "107" sends the user to the login update screen; any
					// other code is ignored.
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						OrgModel orgModel = gson.fromJson(
								object.toString(), OrgModel.class);

						// The list is cleared and refilled rather than reassigned, because the
						// gallery adapter reads this field directly.
						galleryList.clear();
						galleryList.addAll(orgModel.org_environment);
						galleryAdatper.notifyDataSetChanged();
						
						// Rebuilt from galleryList right after it changes, keeping the two lists
						// index-aligned for the gallery click.
						enviroment.clear();
						for(PicModel model :galleryList){
							enviroment.add(model.pic);
						}

						zigeList.clear();
						zigeList.addAll(orgModel.org_identification);
						
						// Loads an image only when at least one credential exists; otherwise
						// show_image keeps whatever its layout gives it.
						if(zigeList.size()!=0){
						// Shows app_tubiao while loading, for an empty URI and on failure. It
						// caches in memory and on disk, downsamples by whole-number factors, and
						// decodes as RGB_565 at two bytes per pixel.
						ImageLoader.getInstance().displayImage(
								zigeList.get(0).zj_pic, show_image,
								new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.app_tubiao)
										// 设置图片Uri为空或是错误的时候显示的图片
										.showImageForEmptyUri(R.drawable.app_tubiao)
										// 设置图片加载/解码过程中错误时候显示的图片
										.showImageOnFail(R.drawable.app_tubiao)
										// 设置下载的图片是否缓存在内存中
										.cacheInMemory(true)
										// 设置下载的图片是否缓存在SD卡中
										.cacheOnDisk(true)
										// ImageScaleType.IN_SAMPLE_INT:以整数倍率缩放
										// ImageScaleType.EXACTLY:精确缩放
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_INT)
										// 设置图片的解码类型
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build(), null);
						}
					} else if (code.equals("107")) {
						Intent intent = new Intent(context,
								LoginUpdateActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	private LKAsyncHttpResponseHandler getDynamicHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {

				String json = (String) obj;

				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						// Cleared before parsing, so if the JSON steps above throw, the old items
						// stay and the adapter is not notified.
						dynamicList.clear();
						// The TypeToken carries ListBaseModel's element type, which erasure would
						// otherwise lose, so list holds DynamicModel objects.
						dynamicbaseModel = gson.fromJson(
								object.toString(),
								new TypeToken<ListBaseModel<DynamicModel>>() {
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

	private LKAsyncHttpResponseHandler getCommentHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {

				String json = (String) obj;

				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						// Same flow as the dynamic handler: clear, parse "rs" into a
						// ListBaseModel, copy its list and notify the comment adapter.
						commentList.clear();
						commentbaseModel = gson.fromJson(
								object.toString(),
								new TypeToken<ListBaseModel<CommentModel>>() {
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

	private LKAsyncHttpResponseHandler getTeacherHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {

				String json = (String) obj;

				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						// Same flow for teachers, with a TypeToken so the parsed list holds
						// OrgTeacherModel entries.
						teacherList.clear();
						teacherbaseModel = gson
								.fromJson(
										object.toString(),
										new TypeToken<ListBaseModel<OrgTeacherModel>>() {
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

	public void init() {
		// Both values default to "" when the preference is missing.
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public OrgModel getmInfo() {
		return mInfo;
	}

	public void setmInfo(OrgModel mInfo) {
		this.mInfo = mInfo;
	}

	public void refresh() {
		// Both checks are needed: mInfo comes from the arguments, and org_detail exists only after
		// onCreateView.
		if (mInfo != null && view != null) {
			org_detail.setText(mInfo.org_info);
		}
	}

	// 机构评论
	class CommentAdapter extends BaseAdapter {

		/**
		 * Comment rows, read from the fragment's commentList.
		 */
		private LayoutInflater inflater;
		private Context context;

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
			// Items come straight from commentList, so the index must be below its current size.
			return commentList.get(location);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; no stable id comes from the model.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews views = null;
			// Holder pattern: a new row stores its looked-up views in its tag, and a recycled row
			// takes them back, so findViewById runs once per row.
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

			// The commenter's nickname goes into the field named org_teacher_name, and the avatar
			// goes into the circular image.
			CommentModel model = commentList.get(position);
			views.date.setText(model.create_time);
			views.content.setText(model.content);
			views.org_teacher_name.setText(model.nickname);

			// The same placeholder and caching options as the credential image, built anew for
			// each row.
			ImageLoader.getInstance()
					.displayImage(
							model.avatar,
							views.teacher_image,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.app_tubiao)
									// 设置图片Uri为空或是错误的时候显示的图片
									.showImageForEmptyUri(
											R.drawable.app_tubiao)
									// 设置图片加载/解码过程中错误时候显示的图片
									.showImageOnFail(R.drawable.app_tubiao)
									// 设置下载的图片是否缓存在内存中
									.cacheInMemory(true)
									// 设置下载的图片是否缓存在SD卡中
									.cacheOnDisk(true)
									// ImageScaleType.IN_SAMPLE_INT:以整数倍率缩放
									// ImageScaleType.EXACTLY:精确缩放
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									// 设置图片的解码类型
									.bitmapConfig(Bitmap.Config.RGB_565).build(),
							null);

			return convertView;
		}

		/**
		 * Per-row view cache kept in the row's tag.
		 */
		public class AdapterViews {

			public TextView org_teacher_name;

			public TextView content;

			public CircleImageView teacher_image; // 头像

			public TextView date;

		}

	}

	// 机构动态
	class DinamicAdapter extends BaseAdapter {

		/**
		 * News rows, read from the fragment's dynamicList.
		 */
		private LayoutInflater inflater;
		private Context context;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same holder pattern as the comment rows, using the dynamic item layout.
			AdapterViews views = null;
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
			// Each row shows the item's dy_name and title.
			views.org_teacher_name.setText(model.dy_name);
			views.content.setText(model.title);

			// resetViewBeforeLoading clears a recycled row's old picture before the new one
			// arrives. Images fade in over 100 ms, EXIF orientation is honored, and only disk
			// caching is turned on.
			ImageLoader.getInstance().displayImage(model.pic,
					views.teacher_image,
					new DisplayImageOptions.Builder()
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
		 * Per-row view cache kept in the row's tag.
		 */
		public class AdapterViews {

			public TextView org_teacher_name;

			public TextView content;

			public ImageView teacher_image;

		}

	}

	// 机构师资
	class TeacherAdapter extends BaseAdapter {

		/**
		 * Teacher rows, read from the fragment's teacherList.
		 */
		private LayoutInflater inflater;
		private Context context;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same holder pattern, using the teacher item layout.
			AdapterViews views = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.org_teacher_list_item,
						null);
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

			OrgTeacherModel model = teacherList.get(position);
			// Shows the teacher's name and info text, with the avatar loaded below.
			views.org_teacher_name.setText(model.tch_name);
			views.content.setText(model.info);

			// Same loading options as the news rows: reset before loading, 100 ms fade-in, EXIF
			// orientation honored.
			ImageLoader.getInstance().displayImage(model.avatar,
					views.teacher_image,
					new DisplayImageOptions.Builder()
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

			public TextView org_teacher_name;

			public TextView content;

			public ImageView teacher_image;

		}

	}

	/**
	 * Environment photo strip, reading the fragment's galleryList.
	 */
	private class TeachVideoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private DisplayImageOptions options;

		TeachVideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Uses ic_launcher placeholders with memory and disk caching.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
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
			// Same holder pattern: an inflated cell stores its ImageView in the tag for reuse.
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

			PicModel model = galleryList.get(position);

			// Loads the photo's pic URL with app_tubiao placeholders, the same options as the
			// credential image.
			ImageLoader.getInstance().displayImage(
					model.pic,
					holder.imageView,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.app_tubiao)
							// 设置图片Uri为空或是错误的时候显示的图片
							.showImageForEmptyUri(R.drawable.app_tubiao)
							// 设置图片加载/解码过程中错误时候显示的图片
							.showImageOnFail(R.drawable.app_tubiao)
							// 设置下载的图片是否缓存在内存中
							.cacheInMemory(true)
							// 设置下载的图片是否缓存在SD卡中
							.cacheOnDisk(true)
							// ImageScaleType.IN_SAMPLE_INT:以整数倍率缩放
							// ImageScaleType.EXACTLY:精确缩放
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							// 设置图片的解码类型
							.bitmapConfig(Bitmap.Config.RGB_565).build(), null);

			return convertView;
		}

		/**
		 * Cached cell views; getView sets only imageView.
		 */
		public class ViewHolder {

			public ImageView imageView;

			public TextView video_title;
			public TextView video_content;
			public TextView textView;
		}
	}
}
