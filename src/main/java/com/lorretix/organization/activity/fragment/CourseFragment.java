/*
 * Shows one organization's courses in a list and opens a course's detail screen on tap.
 * onCreateView inflates the root view. onActivityCreated then restores the organization id from
 * the arguments, reads the stored user id, attaches NeiborAdapter and sends one request. The
 * response handler refills teacherList, which backs the adapter, and notifies the adapter. page is
 * never changed here, so each request asks for page 1 with 10 items.
 */
package com.lorretix.organization.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.CourseDetailActivity;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ClassModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.view.CourseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the fragment keep its one-argument constructor without a lint error; the no-argument one
 * below is what the system uses on recreation.
 */
@SuppressLint("ValidFragment")
public class CourseFragment extends Fragment{
	private Context context;
	private View mRootView;
	private CourseListView listview;
	private NeiborAdapter newproductAdapter;
	private Object options;
    
	private String uid;
	private String token;
	private int type = 1;
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Organization id sent as org_id; restored from the arguments in onActivityCreated.
	 */
	private String id;
	
	public CourseFragment(){
		
	}
	
	/**
	 * id becomes the org_id request parameter. It is kept in the arguments too, from which
	 * onActivityCreated reads it back when the system recreates the fragment through the no-arg
	 * constructor.
	 */
	public CourseFragment(String id){
		this.id = id;
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mRootView = View.inflate(getActivity(), R.layout.activity_course_list, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the one-argument constructor sets the field, so reading the id from the arguments
		// is what keeps it after recreation.
		id = getArguments().getString("id");
		
		// Must run before dogetCourse, which puts uid into the request parameters.
		init();
		
		listview = (CourseListView) mRootView.findViewById(R.id.course_list);
		listview.setFocusable(false);
		
		// The adapter reads teacherList directly, so the response handler only has to change that
		// list and call notifyDataSetChanged.
		newproductAdapter = new NeiborAdapter(context);
		listview.setAdapter(newproductAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassModel model = (ClassModel) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, CourseDetailActivity.class);
				// The whole model travels as an extra, which Intent.putExtra only accepts for
				// Serializable or Parcelable types.
				intent.putExtra("model", model);
				startActivity(intent);
			}
		});
		
		// Sent last, once the adapter exists, because the success handler calls
		// notifyDataSetChanged on it.
		dogetCourse();
	}
	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");

	}

	private void dogetCourse(){
		// TreeMap keeps keys sorted, so the parameters are ordered org_id, page, pageSize, uid
		// whatever the insertion order.
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("org_id", id);
		map.put("uid", uid);
		map.put("page", page);
		map.put("pageSize", pageSize);
		final HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/org/course_list");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend,getNearTeacherHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1);
		queue.executeQueue(null, new LKHttpRequestQueueDone() {

			@Override
			public void onComplete() {
				super.onComplete();
			}
		});

	}
	
	/**
	 * Only a code of "0" updates the list; other codes are ignored. A JSONException is only
	 * printed, and because it can only come before the clear, the list stays as it was.
	 */
	private LKAsyncHttpResponseHandler getNearTeacherHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject job = new JSONObject(json);
					String code = job.getString("code");
					if (code.equals("0")) {
						JSONObject object = job.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// Cleared first so a repeated request replaces the list instead of
						// appending to it.
						teacherList.clear();
						// The anonymous TypeToken subclass keeps the generic argument, so Gson
						// builds ClassModel elements instead of generic maps.
						baseModel = gson.fromJson(object.toString(), new TypeToken<ListBaseModel<ClassModel>>() {}.getType());		                            
						teacherList.addAll(baseModel.list);
						
						newproductAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared by the response handler, which rewrites it, and NeiborAdapter, which reads it for
	 * count, items and rows.
	 */
	List<ClassModel> teacherList = new ArrayList<ClassModel>();
	private ListBaseModel<ClassModel> baseModel = new ListBaseModel<ClassModel>();
	public class NeiborAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context context;
		public NeiborAdapter(Context context){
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
			final AdapterViews viewHolder;
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.course_list_item, null);
				viewHolder = new AdapterViews();
				viewHolder.course_name = (TextView) convertView.findViewById(R.id.course_name);
				viewHolder.course_price = (TextView) convertView.findViewById(R.id.course_price);
				viewHolder.course_num = (TextView) convertView.findViewById(R.id.course_num);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AdapterViews) convertView.getTag();
			}
			ClassModel model = teacherList.get(position);
			viewHolder.course_name.setText(model.course_name);
			// String concatenation appends the currency suffix, so a price of 120 shows as "120元".
			viewHolder.course_price.setText(model.price+"元");
			// Always shows the same text, since 1+"课时" concatenates to "1课时" and the model is not
			// consulted.
			viewHolder.course_num.setText(1+"课时");
			
			return convertView;
		}
		
		public class AdapterViews {
			public TextView course_name;
			public TextView course_price;
			public TextView course_num;

		}
	}
}
