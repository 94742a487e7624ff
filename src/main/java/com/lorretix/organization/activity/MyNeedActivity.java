/*
 * Collects a student's tutoring request (teaching mode, course, teacher gender, price band and a
 * message) and posts it to the demand endpoint. The three FlowRadioGroups write their selected
 * button's tag into public string fields. The course comes back from CourseCategoryActivity
 * through onActivityResult. The confirm view runs checkValue over those fields and only then calls
 * doSend, whose response handler closes the screen on code "0" or toasts the server's message.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.FlowRadioGroup;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNeedActivity extends BaseActivity {
	/**
	 * Request code that pairs the course picker launch with its result in onActivityResult.
	 */
	protected static final int MYNEED = 32;
	private Context context;
	private ImageView btn_back;
	private RelativeLayout to_select_course;
	private FlowRadioGroup teache_type_group;// 授课方式
	private FlowRadioGroup teache_sex_group;// 性别
	private FlowRadioGroup teache_price_group;// 价格
	private TextView send_need;// 确定
	private EditText my_content;// 留言
	private TextView cat_show_name;

	/**
	 * teacher_type and course_id start empty and gender starts null. checkValue tests for these
	 * starting values to tell that nothing was picked.
	 */
	public String teacher_type = "";
	public String course_id = "";
	public String gender;
	/**
	 * Both price bounds stay "0" until a price button is picked.
	 */
	public String base_price = "0";
	public String top_price = "0";

	private String uid;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_need);
		context = this;
		init();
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
		to_select_course = (RelativeLayout) findViewById(R.id.to_select_course);

		teache_type_group = (FlowRadioGroup) findViewById(R.id.teache_type_group);
		teache_type_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) group
								.findViewById(group.getCheckedRadioButtonId());
						// Each button's tag must be a String. It becomes the course_type sent by
						// doSend.
						teacher_type = (String) radioButton.getTag();
					}
				});

		teache_sex_group = (FlowRadioGroup) findViewById(R.id.teache_sex_group);
		teache_sex_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) group
								.findViewById(group.getCheckedRadioButtonId());
						// Stored as it is and sent as gender; once set, it is no longer null,
						// which is what checkValue looks for.
						gender = (String) radioButton.getTag();
					}
				});

		teache_price_group = (FlowRadioGroup) findViewById(R.id.teache_price_group);
		teache_price_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) group
								.findViewById(group.getCheckedRadioButtonId());
						String value = (String) radioButton.getTag();
						// Tags "1" to "3" map to bands 100 wide; for example, "2" gives base 100
						// and top 200. Tag "4" gives base 300 with top "0". Any other tag leaves
						// the previous bounds in place.
						switch (value) {
						case "1":
							base_price = "0";
							top_price = "100";
							break;
						case "2":
							base_price = "100";
							top_price = "200";
							break;
						case "3":
							base_price = "200";
							top_price = "300";
							break;
						case "4":
							base_price = "300";
							top_price = "0";
							break;
						}
					}
				});
		my_content = (EditText) findViewById(R.id.my_content);

		// The confirm button is looked up under the qudingid id, which the click switch also
		// matches.
		send_need = (TextView) findViewById(R.id.qudingid);
		cat_show_name = (TextView) findViewById(R.id.cat_show_name);
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		to_select_course.setOnClickListener(onClickListener);
		send_need.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.to_select_course:
				Intent intent = new Intent(context,
						CourseCategoryActivity.class);
				intent.putExtra("from", 1);
				// Started for a result, so the chosen course returns to onActivityResult under
				// MYNEED.
				startActivityForResult(intent, MYNEED);
				break;
			case R.id.qudingid:
				if (checkValue(teacher_type, course_id, gender)) {
					doSend();
				}

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves course_id and the shown category name unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MYNEED:
				CourseSencondModel model = (CourseSencondModel) data
						.getSerializableExtra("model");
				// course_id becomes non-empty here, which is what checkValue's course test
				// requires.
				course_id = model.id;
				cat_show_name.setText(model.cat_name);
				break;
			}
		}
	}

	private void doSend() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		// The picked course id goes out as cat_id, and the teaching-mode tag goes out as
		// course_type.
		map.put("cat_id", course_id);
		map.put("course_type", teacher_type);
		map.put("gender", gender);
		map.put("base_price", base_price);
		map.put("top_price", top_price);
		// The message is not checked. An empty field is sent as an empty string.
		map.put("remark", my_content.getText().toString());
		// The signature covers every parameter above. sign itself is added only after it is
		// computed.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu/demand/add");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getSendHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getSendHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						// Code "0" closes the screen; any other code keeps it open and shows the
						// server's msg.
						finish();
					} else {
						Toast.makeText(MyNeedActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private Boolean checkValue(String teacher_type, String course_id,
			String gender) {
		// Checks run in the order mode, course, gender, and only the first missing one is toasted,
		// so each tap reports one field. Price and message are never checked, since both always
		// hold a value.
		Boolean b = true;
		if (teacher_type.length() == 0) {
			Toast.makeText(context, "请选择授课方式", Toast.LENGTH_SHORT).show();
			b = false;
		} else if (course_id.length() == 0) {
			Toast.makeText(context, "请选择课程", Toast.LENGTH_SHORT).show();
			b = false;
		} else if (gender == null) {
			Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
			b = false;
		}
		return b;
	}
}
