/*
 * Shows a paged list of teachers in a pull-to-refresh grid with one column, loaded through the
 * "api/stu2/user/follows2" request. onActivityCreated reads the id argument to pick the request
 * type, loads the user id and token from preferences, wires the refresh listener and adapter, then
 * asks for the first page. Each response with code "0" replaces baseModel, appends its list to
 * teacherList and advances page. NeiborAdapter reads teacherList directly, so each change to that
 * list is followed by notifyDataSetChanged. Pulling from the top clears the list and reloads from
 * page 1, and pulling from the bottom fetches the next page until page passes baseModel.totalPage.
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
 * The constructor takes an argument, which this lint check otherwise reports. The id it stores is
 * kept in the arguments too, and read back from them in onActivityCreated, its only reader.
 */
@SuppressLint("ValidFragment")
public class TeacherFragment extends Fragment{
	/**
	 * Request type sent with every call; onActivityCreated sets it from id before the first
	 * request.
	 */
	private int type = 1;
	private PullToRefreshGridView mPullRefreshListView;
	private Context context;
	private View mRootView;
	private GridView listview;
	
	/**
	 * Created in onActivityCreated and bound to the grid; it reads teacherList rather than holding
	 * its own copy.
	 */
	private NeiborAdapter newproductAdapter;
	
	/**
	 * Next page to request, starting at 1. It rises only after a response with code "0", so once
	 * the last page has loaded it equals totalPage + 1.
	 */
	private int page =1;
	private int pageSize = 10;
	
	
	/**
	 * Rows shown by NeiborAdapter; each successful response adds one page, and only a pull from
	 * the top empties it.
	 */
	List<TeacherModel> teacherList = new ArrayList<TeacherModel>();
	/**
	 * Replaced by every successful response; its totalPage is what the bottom pull checks against.
	 */
	private ListBaseModel<TeacherModel> baseModel = new ListBaseModel<TeacherModel>();
	
	private Object options;
	/**
	 * Read from preferences by init and sent with every request; an empty string when nothing is
	 * stored.
	 */
	private String uid;
	private String token;
	
	/**
	 * Zero selects type 2 and any other value selects type 1.
	 */
	private int id;
	
	/** The system recreates the fragment through this one, with the arguments it was given. */
	public TeacherFragment(){
	}
	
	public TeacherFragment(int id){
		this.id = id;
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the toast, the date label and the adapter.
		context = getActivity();
		mRootView = View.inflate(getActivity(),
				R.layout.activity_info_list, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the arguments, not the field, because a recreated fragment comes back through
		// the no-argument constructor and only its arguments survive.
		id = getArguments().getInt("id");
		
		// Example: new TeacherFragment(0) requests type 2, while new TeacherFragment(7) requests
		// type 1.
		if(id == 0){
			type = 2;
		}else{
			type = 1;
		}
		
		// Must run before the first doGetNearteacher, which sends uid and token.
		init();
		mPullRefreshListView = (PullToRefreshGridView) mRootView.findViewById(R.id.pull_refresh_info_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated label.
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				if (refreshView.isHeaderShown()) {
					// Pull from the top: drop the loaded rows and redraw at once, then reload
					// starting from page 1.
					teacherList.clear();
					newproductAdapter.notifyDataSetChanged();
					page = 1;
					doGetNearteacher();
				}else if(page > baseModel.totalPage){
					// Pull from the bottom after every page has loaded, e.g. totalPage 3 and page
					// 4: show a last-page toast and stop the indicator without sending a request.
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}else{
					// Otherwise request the page held in page; the handler appends it to the rows
					// already shown.
					doGetNearteacher();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

		// Toggles the mode: a grid already in BOTH becomes pull-from-start only, and any other
		// mode becomes BOTH, which enables both the reload pull and the next-page pull.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);

		listview = mPullRefreshListView.getRefreshableView();
		// A single column makes the grid read as a plain list.
		listview.setNumColumns(1);
		newproductAdapter = new NeiborAdapter(context);
		listview.setAdapter(newproductAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		
		// First load, for page 1.
		doGetNearteacher();
	}
	

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	/**
	 * Builds the signed parameters for the current page and queues a single request whose reply
	 * goes to getNearTeacherHandler.
	 */
	private void doGetNearteacher() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds since the epoch, sent as a string.
		map.put("timestamp", (System.currentTimeMillis() / 1000) + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("type", type);
		map.put("page", page);
		map.put("pageSize", pageSize);
		
		// The signature covers the six entries above and is computed before "sign" is added; a
		// TreeMap iterates its keys in sorted order.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		// Outer map naming the endpoint and carrying the signed parameters.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/follows2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getNearTeacherHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone() {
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
				// The response body is expected to arrive as a String.
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					// The code is compared as a string; any other value leaves the list and page
					// unchanged, and the refresh indicator is still stopped below.
					if (job.getString("code").equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						// The TypeToken keeps the generic element type, so the list holds
						// TeacherModel objects rather than plain maps.
						baseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<TeacherModel>>() {}.getType());
						// Appends, so rows from earlier pages stay in place.
						teacherList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						// Advances only on success, so a page that failed is requested again on
						// the next pull.
						page++;
					}
					mPullRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

	
		};
	}

	/**
	 * Adapter over the fragment's teacherList: one row per teacher with name, course hours, area,
	 * distance, star icon, avatar and a nested list of courses.
	 */
	public class NeiborAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public NeiborAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Counts the shared list, so the grid only redraws after notifyDataSetChanged.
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
			final AdapterViews views;
			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.teacher_list_item, null);
				views = new AdapterViews();
				views.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
				views.teacher_image = (ImageView) convertView.findViewById(R.id.teacher_image);
				views.teacher_time = (TextView) convertView.findViewById(R.id.teacher_time);
				views.teacher_address_id = (TextView) convertView.findViewById(R.id.teacher_address_id);
				views.teacher_juli_id =  (TextView) convertView.findViewById(R.id.teacher_juli_id);
				views.teacher_rate = (ImageView) convertView.findViewById(R.id.teacher_rate);
				views.course_container = (LinearLayout) convertView.findViewById(R.id.course_container);
				views.show_course = (NeiborTeacherListView) convertView.findViewById(R.id.show_course);
				
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}
			final TeacherModel model = teacherList.get(position);
			
			// A fresh course adapter on every bind, so a recycled row shows this teacher's courses
			// rather than those of the teacher it showed before.
			TeacherItemCourseAdatper teacherItemCourseAdapter  = new TeacherItemCourseAdatper(context, model.courses);
			views.show_course.setAdapter(teacherItemCourseAdapter);
			teacherItemCourseAdapter.notifyDataSetChanged();
			// Keeps the nested course list from taking focus away from its row.
			views.show_course.setFocusable(false);
			
			
			views.teacher_name.setText(model.name);
			// Label for course hours taught; the next two lines show the area name and the
			// distance in metres.
			views.teacher_time.setText("已授"+model.course_time+"课时");
			views.teacher_address_id.setText(model.area_name);
			views.teacher_juli_id.setText("距我"+model.distance+"米");
			
			// Only the stars values "1" to "5" set an icon. Any other value, or none, shows no stars.
			String rate = model.stars;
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
			
			// The listener is set again on each bind, so it captures this row's model, not the one
			// from a recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,TeacherDetailActivity.class);
					// TeacherModel must be Serializable or Parcelable for this putExtra overload;
					// the detail screen receives it under "teacher".
					intent.putExtra("teacher", model);
					startActivity(intent);
				}
			});
			
			// Uses the app icon while loading and for an empty or failed URI;
			// resetViewBeforeLoading clears the avatar left in a recycled row, the disk cache
			// avoids refetching, RGB_565 stores two bytes per pixel, and the image fades in over
			// 100 ms.
			ImageLoader.getInstance().displayImage(
					model.avatar,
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
		 * Holds one row's child views and is stored as that row's tag.
		 */
		public class AdapterViews {
			public TextView teacher_name,teacher_time,teacher_address_id,teacher_juli_id;
			public ImageView teacher_image,teacher_rate;
			public LinearLayout course_container;
			public NeiborTeacherListView  show_course;
		}

	}
	
}
