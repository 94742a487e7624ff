/*
 * Lists the lessons of one course passed in by the caller. onCreate reads a JiGouClassModel from
 * the "model" intent extra and copies its courseDetails into modelList. initViews then creates
 * NewProductAdapter, which renders modelList row by row. Each row combines per-lesson times with
 * the course-level name, course name and logo from the same model. The back button finishes the
 * screen, and the login request and handler follow the shared request-queue pattern.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.GoClassModel;
import com.lorretix.organization.model.JiGouClassModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//课时列表
public class ClassListActivity extends BaseActivity {

	// 控件
	private ImageView btn_back;
	private ListView class_list;

	// 变量
	private Context context;
	private String uid;
	private String token;
	private NewProductAdapter adapter;

	ArrayList<GoClassModel> modelList = new ArrayList<GoClassModel>();
	private JiGouClassModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_list);

		context = this;
		
		// The launching intent must carry a JiGouClassModel under "model". Without it, model is
		// null and the next line throws NullPointerException.
		model = (JiGouClassModel) getIntent().getSerializableExtra("model");
		// Copies the lessons into modelList, which the adapter reads. This must happen before
		// initViews attaches the adapter, because nothing notifies the adapter later.
		modelList.addAll(model.courseDetails);
		
		initViews();
		initEvent();
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		class_list = (ListView) findViewById(R.id.class_list);

		// The adapter holds no data of its own: getCount, getItem and getView read the activity's
		// modelList and model directly.
		adapter = new NewProductAdapter(context);
		class_list.setAdapter(adapter);
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 登录*
	 */
	private void doLogin() {

		// 获取登录数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/login2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();

		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						// 如果全部成功
						super.onComplete();
					}
				});
	}

	/**
	 * 登录结果处理*
	 */
	private LKAsyncHttpResponseHandler getLoginHandler() {

		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// A reply without "msg" throws JSONException before the code check and is only
					// printed. A code other than "1" shows msg as a short toast.
					String msg = jobj.getString("msg");
					if (code.equals("1")) {

					} else {
						Toast.makeText(ClassListActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/********************************************** 适配器 ********************************************/

	class NewProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return modelList.size();

		}

		@Override
		public Object getItem(int location) {
			return modelList.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AdapterViews views = null;
			// Uses the view-holder pattern. A new row is inflated and its five views are cached in
			// an AdapterViews tag, and a recycled row reuses those cached views instead of calling
			// findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.class_list_item, null);
				views = new AdapterViews();
				views.imageView = (ImageView) convertView
						.findViewById(R.id.image_left);
				views.class_num = (TextView) convertView
						.findViewById(R.id.class_num);
				views.class_time = (TextView) convertView
						.findViewById(R.id.class_time);
				views.name = (TextView) convertView
						.findViewById(R.id.name);
				views.cat_name = (TextView) convertView
						.findViewById(R.id.cat_name);

				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}

			GoClassModel modelitem = modelList.get(position);
			// Lesson numbers count from one: position 0 shows "课时1" and position 4 shows "课时5".
			views.class_num.setText("课时" + (position+1));
			// The time range joins big_time and end_time with a dash, so "9:00" and "10:30" give
			// "9:00-10:30".
			views.class_time.setText(modelitem.big_time + "-"
					+ modelitem.end_time);
			// The name, course name and logo come from the outer model, so every row shows the
			// same values; only the lesson number and time vary per row.
			views.name.setText(model.org_name);
			views.cat_name.setText(model.org_course_name);
			
			// The options are rebuilt on every getView call. app_tubiao is shown while loading,
			// for an empty URI and on failure. Images are cached in memory and on disk, subsampled
			// by an integer factor and decoded as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.app_tubiao)
					.showImageForEmptyUri(R.drawable.app_tubiao)
					.showImageOnFail(R.drawable.app_tubiao)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(model.logo,
					views.imageView, options, null);

			return convertView;
		}

		public class AdapterViews {
			public ImageView imageView;
			public TextView class_num;
			public TextView class_time;
			public TextView name;
			public TextView cat_name;
		}

	}
}
