/*
 * Shows a student's order details and lets the student act on the order according to its state.
 * onCreate reads the session values from preferences, binds the views, wires the back and contact
 * buttons, then sends one signed request for the order. The response handler parses the result
 * into the shared model field and fills the text views. According to the order state and comment
 * flag, it also sets the status image and the label and click action of the second button. The
 * contact button connects to the RongIM chat service with the stored IM token and opens a private
 * chat once model is set.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.StuDetailModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StuOrderDetailActivity extends BaseActivity {

	private ImageView btn_back, order_flag;
	/**
	 * first_button is bound to the contact view and second_button to the cancel view; the response
	 * handler replaces second_button's text and click action according to the order state.
	 */
	private TextView order_sn, order_time, pay_time, completetime, order_status, order_price, student_name, student_phone, teachercourse, teachertime, first_button, second_button, lianxi;
	private Context context;
	private String uid, token, imtoken;
	/**
	 * Null until a details response with code "0" arrives; the click listeners read it when
	 * clicked, not when they are attached.
	 */
	public StuDetailModel model;
	private String order_id;
	private View zhognjianxian;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_order_detail);
		context = this;
		// The order id arrives as a String extra under the key "id" and is sent unchanged as the
		// order_id request parameter.
		order_id = (String) this.getIntent().getSerializableExtra("id");
		// init must run before doGetOrder because the request uses uid and token. initViews must
		// run before initEvent and before the response arrives, because both use the bound views.
		init();

		initViews();
		initEvent();

		doGetOrder();
	}

	/**
	 * Missing preference values become empty strings, which are then sent as they are.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);

		order_status = (TextView) findViewById(R.id.order_status);
		order_flag = (ImageView) findViewById(R.id.order_flag);
		order_price = (TextView) findViewById(R.id.order_price);
		teachercourse = (TextView) findViewById(R.id.teachercourse);

		teachertime = (TextView) findViewById(R.id.teachertime);
		student_name = (TextView) findViewById(R.id.student_name);
		student_phone = (TextView) findViewById(R.id.student_phone);
		order_sn = (TextView) findViewById(R.id.order_sn);
		order_time = (TextView) findViewById(R.id.order_time);
		pay_time = (TextView) findViewById(R.id.pay_time);
		completetime = (TextView) findViewById(R.id.completetime);
		first_button = (TextView) findViewById(R.id.contact_teacher);
		second_button = (TextView) findViewById(R.id.cancel_order);
		zhognjianxian = findViewById(R.id.zhognjianxian);
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		first_button.setOnClickListener(onClickListener);
	}

	/**
	 * Shared by the back and contact buttons and dispatched on view id; the status image and
	 * second button get their own listeners in the response handler.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_teacher:
				connect(imtoken);
				break;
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

	// 融云方法入口connect
	private void connect(String token) {

		// Connects only when the current process name equals the application's package name, so
		// other processes of the app skip the connection.
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
			// The token parameter here is the IM token passed from the click handler, not the
			// session token used for requests.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					if (RongIM.getInstance() != null && model != null) {
						// The chat target id is "org_" plus the organization id from the order.
						// model is assigned only after a details response with code "0", so until
						// that request has succeeded the contact button opens no chat.
						RongIM.getInstance().startPrivateChat(context, "org_" + model.org_id, model.name);
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	private void doGetOrder() { // 获取订单详情
		// A TreeMap keeps the parameters sorted by key, so the map passed to the signature helper
		// has a fixed order whatever the insertion order.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Timestamp in whole seconds, for example 12345678 ms becomes "12345".
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("order_id", order_id);
		// The signature is computed before the sign key is added, so it covers only timestamp,
		// uid, token and order_id.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/order/details");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		// Runs a queue holding this single request; the completion callback adds nothing to the
		// superclass, so all results are handled by the handler from getHandler.
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					// getString throws JSONException when code or msg is missing; the catch below
					// only prints the trace, so the screen keeps its layout defaults.
					final String code = jobj.getString("code");
					String msg = jobj.getString("msg");

					if (code.equals("0")) {
						// 订单状态0未付款1进行中2交易完成
						JSONObject ojbect = jobj.getJSONObject("rs");

						Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// Gson maps the fields of rs onto StuDetailModel; the date format setting
						// affects only fields declared as dates.
						model = gson.fromJson(ojbect.toString(), StuDetailModel.class);

						String status = model.ord_state;

						// Each branch sets only the views specific to that state. The common text
						// fields are filled after the switch for every state, including
						// unrecognised ones.
						switch (status) {
						case "0":
							order_flag.setImageResource(R.drawable.qufukuan_bg);
							order_flag.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, PayActivity.class);
									intent.putExtra("order_id", model.id);
									startActivity(intent);
								}
							});
							second_button.setVisibility(View.VISIBLE);
							second_button.setText("去付款");
							second_button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, PayActivity.class);
									intent.putExtra("order_id", model.id);
									startActivity(intent);
								}
							});

							break;

						case "1":
							order_flag.setImageResource(R.drawable.jinxingzhong_bg);
							second_button.setVisibility(View.VISIBLE);
							second_button.setText("课程安排");
							second_button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, PaiKeListActivity.class);
									intent.putExtra("flag", "0");
									startActivity(intent);
								}
							});
							pay_time.setVisibility(View.VISIBLE);
							pay_time.setText("付款时间:" + model.pay_time);
							break;
						case "2":// 交易成功
							// In state "2", is_comment "0" offers the comment screen from both the
							// status image and the second button. A value of "1" hides the second
							// button and the divider view, and any other value changes nothing
							// here.
							if (model.is_comment.equals("0")) {
								order_flag.setImageResource(R.drawable.qupingjia);
								order_flag.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, PublicComment.class);
										// Passes the whole model as an extra, which compiles only
										// if StuDetailModel is Serializable or Parcelable.
										intent.putExtra("order", model);
										startActivity(intent);
									}
								});
								pay_time.setVisibility(View.VISIBLE);
								completetime.setVisibility(View.INVISIBLE);
								pay_time.setText("付款时间:" + model.pay_time);
								completetime.setText("交易完成时间 :");
								second_button.setVisibility(View.VISIBLE);
								second_button.setText("去评价");
								second_button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, PublicComment.class);
										intent.putExtra("order", model);
										startActivity(intent);
									}
								});
							} else if (model.is_comment.equals("1")) {
								order_flag.setImageResource(R.drawable.jiaoyiwancheng);
								pay_time.setVisibility(View.VISIBLE);
								completetime.setVisibility(View.INVISIBLE);
								pay_time.setText("付款时间:" + model.pay_time);
								completetime.setText("交易完成时间 :");
								second_button.setVisibility(View.GONE);
								zhognjianxian.setVisibility(View.GONE);
							}
							break;
						default:
							break;
						}

						// Price and lesson count have their unit appended, for example ord_price
						// "120" shows as "120元".
						order_sn.setText("订单编号:" + model.order_sn);
						order_time.setText("生成时间:" + model.ord_time);
						teachercourse.setText(model.cat_name);
						order_status.setText(model.name);
						order_price.setText(model.ord_price + "元");
						student_name.setText(model.stu_name);
						teachertime.setText(model.course_num + "课时");
						student_phone.setText(model.phone);

					} else {
						// On a non-zero code the server's msg is shown as a toast and the views
						// stay unchanged.
						Toast.makeText(StuOrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

}
