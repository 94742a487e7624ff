/*
 * Shows the details of one order that was passed in as a serialized ModelOrder. onCreate reads the
 * order's id, loads the saved user id and token, binds the views and then asks the server for the
 * current order data with a signed request. The reply handler turns the "rs" object into a fresh
 * ModelOrder and fills the views. It sets the status text, badge image and which rows are visible
 * from the order state and comment flag, and for unpaid or unrated orders it makes the badge open
 * the next screen. Because init and initViews run before doGetOrder, the request sees the
 * credentials and the handler has views to write to.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ModelOrder;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
	private ImageView btn_back;
	private Context context;
	private TextView order_status;
	private ImageView order_flag;

	private ImageView teacher_image;
	private TextView teachername;
	private TextView teachercourse;
	private TextView price;
	private TextView teacher_type;
	private TextView teacher_sex;

	private TextView teachertime;
	private TextView student_name;
	private TextView student_phone;
	private TextView class_addr;
	private TextView order_sn;
	private TextView order_time;
	private TextView completetime;
	private TextView pay_time;
	private TextView contact_teacher;
	private TextView cancel_order;
	private View zhognjianxian;
	/**
	 * The order passed in by the caller; only its id is used, and every shown value comes from the
	 * server reply.
	 */
	ModelOrder order;
	private String uid;
	private String token;
	private String order_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		context = this;
		// Reads the "order" extra; the caller must supply it, because its id is read on the next
		// line.
		order = (ModelOrder) this.getIntent().getSerializableExtra("order");
		order_id = order.id;
		// init must come before doGetOrder because the request map uses uid and token.
		init();
		initViews();
		initEvent();
		doGetOrder();
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		order_status = (TextView) findViewById(R.id.order_status);
		order_flag = (ImageView) findViewById(R.id.order_flag);

		teacher_image = (ImageView) findViewById(R.id.teacher_image);
		teachername = (TextView) findViewById(R.id.teachername);
		teachercourse = (TextView) findViewById(R.id.teachercourse);
		price = (TextView) findViewById(R.id.price);
		teacher_type = (TextView) findViewById(R.id.teacher_type);
		teacher_sex = (TextView) findViewById(R.id.teacher_sex);
		teachertime = (TextView) findViewById(R.id.teachertime);
		student_name = (TextView) findViewById(R.id.student_name);
		student_phone = (TextView) findViewById(R.id.student_phone);
		class_addr = (TextView) findViewById(R.id.class_addr);
		order_sn = (TextView) findViewById(R.id.order_sn);
		order_time = (TextView) findViewById(R.id.order_time);
		pay_time = (TextView) findViewById(R.id.pay_time);
		completetime = (TextView) findViewById(R.id.completetime);

		contact_teacher = (TextView) findViewById(R.id.contact_teacher);
		cancel_order = (TextView) findViewById(R.id.cancel_order);
		zhognjianxian = findViewById(R.id.zhognjianxian);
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
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取订单详情
	 */
	private void doGetOrder() {
		// A TreeMap keeps the keys in sorted order while the signature is built from them.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds since the epoch as text; dividing by 1000 drops milliseconds, so 1234567 ms
		// becomes "1234".
		map.put("timestamp", (System.currentTimeMillis() / 1000) + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("order_id", order_id);
		// The signature is computed before "sign" is added, so it covers only timestamp, uid,
		// token and order_id.
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/order/details");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());
		// The string given to executeQueue is the text shown while the request runs.
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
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
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						// On success the order data sits under "rs"; the top-level "code" and
						// "msg" are read first.
						JSONObject ojbect = jobj.getJSONObject("rs");
						// The date format tells Gson how to parse any Date fields of ModelOrder
						// from text such as "2000-01-01 08:30:00".
						Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss")
								.create();
						// Declared final so the badge click listeners below can capture it and
						// pass its id or the whole model on.
						final ModelOrder model = gson.fromJson(ojbect.toString(), ModelOrder.class);
						String status = model.ord_state;
						// State "0" is unpaid, "1" paid and "2" finished; any other value leaves
						// the status views as the layout defines them.
						switch (status) {
						case "0":
							order_status.setText("未付款");
							order_flag.setImageResource(R.drawable.qufukuan_bg);
							// For an unpaid order the badge opens PayActivity with the order id.
							order_flag.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, PayActivity.class);
									intent.putExtra("order_id", model.id);
									startActivity(intent);
								}
							});

							break;
						case "1":
							order_status.setText("已付款");
							order_flag.setImageResource(R.drawable.jinxingzhong_bg);
							cancel_order.setVisibility(View.GONE);
							pay_time.setVisibility(View.VISIBLE);
							pay_time.setText("付款时间:");
							break;
						case "2":
							// A finished order splits on is_comment: "0" offers a rating screen
							// through the badge, and "1" shows the completed state with no click
							// action.
							if (model.is_comment.equals("0")) {
								order_status.setText("待评价");
								order_flag.setImageResource(R.drawable.qupingjia);
								order_flag.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, PublicComment.class);
										intent.putExtra("order", model);
										startActivity(intent);
									}
								});

								pay_time.setVisibility(View.VISIBLE);
								completetime.setVisibility(View.VISIBLE);
								pay_time.setText("付款时间:");
								completetime.setText("交易完成时间 :");
								cancel_order.setVisibility(View.GONE);
								zhognjianxian.setVisibility(View.GONE);
							} else {
								if (model.is_comment.equals("1")) {
									order_status.setText("已评价");
									order_flag.setImageResource(R.drawable.jiaoyiwancheng);
									pay_time.setVisibility(View.VISIBLE);
									completetime.setVisibility(View.VISIBLE);
									pay_time.setText("付款时间:");
									completetime.setText("交易完成时间 :");
									cancel_order.setVisibility(View.GONE);
									// A rated order also hides the contact-teacher action and the
									// divider, unlike the unrated case.
									contact_teacher.setVisibility(View.GONE);
									zhognjianxian.setVisibility(View.GONE);
								}
							}
							break;
						default:
							break;
						}
						// These fields are filled for every state once the reply is parsed.
						order_sn.setText("订单编号：" + model.order_sn);
						order_time.setText("生成时间:" + model.ord_time);
						teachername.setText(model.tch_name);
						teachercourse.setText(model.cat_name);
						// Maps course_type "0", "1" and "2" to labels; any other value leaves
						// teacher_type unchanged.
						if (model.course_type.equals("1")) {
							teacher_type.setText("学生上门");
						} else if (model.course_type.equals("0")) {
							teacher_type.setText("不限");
						} else if (model.course_type.equals("2")) {
							teacher_type.setText("老师上门");

						}
						student_name.setText(model.stu_name);

						class_addr.setText(model.address);
						// Loads the teacher avatar asynchronously, with the same app icon for an
						// empty URL, a failure and during loading. It caches on disk and uses
						// RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
						ImageLoader.getInstance().displayImage(model.tch_avatar, teacher_image,
								new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_tubiao)
										.showImageOnFail(R.drawable.app_tubiao)
										.showImageOnLoading(R.drawable.app_tubiao).resetViewBeforeLoading(true)
										.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
										.displayer(new FadeInBitmapDisplayer(100)).build(),
								new SimpleImageLoadingListener());

					} else {
						// A non-"0" code shows the server's message and leaves all detail views
						// untouched.
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
