/*
 * Shows an order form for booking a course from the teacher passed in the launching Intent and
 * posts the order. The user picks a course, a fee type (student or teacher), a class count and an
 * address. onCreate reads the stored user id and token, then builds the views from the teacher's
 * course list, starting on the first course and the student tab. Each change of course, tab or
 * count recomputes the total (count times unit price) into coutnum and the total minus
 * youhuijia_price into jiesuanjia. onResume fetches the student's addresses, and a click on
 * jiesuanid sends the order and opens PayActivity when the server answers code 0.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.AddressModel;
import com.lorretix.organization.model.CourseModel;
import com.lorretix.organization.model.TeacherModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.util.OnCourseClick;
import com.lorretix.organization.view.CourseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrder extends BaseActivity {
	private ImageView btn_back, minus_btn, add_btn;
	private RelativeLayout select_tag;
	private LinearLayout teacher_address, student_address;
	private EditText num_class;
	private TextView course_title, course_price, teacher_address_text,
			student_address_text, teacher_price, xuesheng_price, coutnum,
			youhuijia, jiesuanjia, jiesuanid;
	private RadioButton xueshegn_tab, teacher_tab;
	private RadioGroup teacher_type;
	private LinearLayout teacher_up, xuesheng_up;
	/**
	 * Read from the "teacher" Intent extra in onCreate; initViews needs its courses list and the
	 * teacher tab reads its area_name and area_id.
	 */
	public TeacherModel model;
	/**
	 * Set once in initViews from the first course; commitOrder sends courseModel.cat_id, which
	 * follows later course picks.
	 */
	public String course_id;
	public ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
	public String course_type = "1";// 1：学生费用；2：老师费用
	/**
	 * Number of classes ordered; the minus handler keeps it at 1 or more.
	 */
	public int course_num = 1;
	public String coupon_id = "";
	public AddressModel addreModel;
	/**
	 * Passed to CourseHelper as its dismiss callback; the body does nothing.
	 */
	public PopupWindow.OnDismissListener dissmiss = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
		}
	};
	private Context context;
	private String uid, token;
	/**
	 * With the student tab it holds the chosen AddressModel.id, with the teacher tab
	 * model.area_id; an empty or null value blocks the jiesuanid click with a toast.
	 */
	private String addr_id;
	/**
	 * Starts at 0 and is subtracted from the total wherever jiesuanjia is redrawn.
	 */
	private int youhuijia_price;
	private CourseHelper courseHelper;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.select_tag:
				if (courseHelper != null) {
					courseHelper.showMenu();
				}
				break;
			// The unit price follows course_type: stu_price for "1", tch_price otherwise.
			case R.id.minus_btn: {
				int price;
				if (course_type.equals("1")) {
					price = Integer.parseInt(courseModel.stu_price);
				} else {
					price = Integer.parseInt(courseModel.tch_price);
				}

				// At 1 the count stays 1 and the labels are only redrawn, so the count cannot drop
				// below 1.
				if (course_num == 1) {
					course_num = 1;
					// The int product is computed before the string concatenation, so price 80 and
					// count 2 show "160元".
					coutnum.setText(course_num * price + "元");
					num_class.setText(course_num + "");
					jiesuanjia.setText(course_num * price - youhuijia_price
							+ "元");
				} else {
					course_num--;
					coutnum.setText(course_num * price + "元");
					num_class.setText(course_num + "");
					jiesuanjia.setText(course_num * price - youhuijia_price
							+ "元");
				}
				break;
			}
			// Example: stu_price "80", count 2 becomes 3, coutnum shows "240元" and jiesuanjia
			// "240元" when youhuijia_price is 0.
			case R.id.add_btn: {
				int count_price;
				if (course_type.equals("1")) {
					course_num++;
					count_price = course_num
							* Integer.parseInt(courseModel.stu_price);
					coutnum.setText(count_price + "元");
					num_class.setText(course_num + "");
					jiesuanjia.setText(count_price - youhuijia_price + "元");
				} else {
					course_num++;
					count_price = course_num
							* Integer.parseInt(courseModel.tch_price);
					coutnum.setText(count_price + "元");
					num_class.setText(course_num + "");
					jiesuanjia.setText(count_price - youhuijia_price + "元");
				}
				break;
			}
			// The chosen address comes back through onResume, which reloads addressList after this
			// screen is shown again.
			case R.id.student_address:
				Intent intent = new Intent(context, AddressListActivity.class);
				startActivity(intent);
				break;
			case R.id.jiesuanid:
				if (addr_id == null || addr_id.length() == 0) {
					Toast.makeText(context, "请选择地址", Toast.LENGTH_SHORT).show();
				} else {
					commitOrder();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_order);
		context = this;
		init();
		// Must be read before initViews, which dereferences model.courses.
		model = (TeacherModel) getIntent().getSerializableExtra("teacher");
		initViews();
		initEvent();
	}

	public void init() {
		SharedPreferences pre = ApplicationEnvironment.getInstance()
				.getPreferences();
		uid = pre.getString("user_id", "");
		token = pre.getString("token", "");
	}

	public void initViews() {
		coutnum = (TextView) findViewById(R.id.coutnum);
		youhuijia = (TextView) findViewById(R.id.youhuijia);
		jiesuanjia = (TextView) findViewById(R.id.jiesuanjia);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		select_tag = (RelativeLayout) findViewById(R.id.select_tag);
		course_title = (TextView) findViewById(R.id.course_title);
		course_price = (TextView) findViewById(R.id.course_price);
		minus_btn = (ImageView) findViewById(R.id.minus_btn);
		num_class = (EditText) findViewById(R.id.num_class);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		teacher_type = (RadioGroup) findViewById(R.id.teacher_type);
		xueshegn_tab = (RadioButton) findViewById(R.id.xueshegn_tab);
		teacher_tab = (RadioButton) findViewById(R.id.teacher_tab);
		xuesheng_up = (LinearLayout) findViewById(R.id.xuesheng_up);
		xuesheng_price = (TextView) findViewById(R.id.xuesheng_price);
		teacher_up = (LinearLayout) findViewById(R.id.teacher_up);
		teacher_price = (TextView) findViewById(R.id.teacher_price);
		jiesuanid = (TextView) findViewById(R.id.jiesuanid);
		// Any check of the student tab, including the forced one from the address handler, rereads
		// the first address and resets course_type, prices and totals. A cleared check (id -1)
		// matches neither branch and changes nothing.
		teacher_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == xueshegn_tab.getId()) {
					xuesheng_up.setVisibility(View.VISIBLE);
					teacher_up.setVisibility(View.INVISIBLE);
					student_address.setVisibility(View.VISIBLE);
					teacher_address.setVisibility(View.GONE);
					// An empty list clears addr_id, so an order cannot be sent until an address
					// exists.
					if (addressList.size() == 0) {
						student_address_text.setText("暂无默认地址请添加");
						addr_id = "";
					} else {
						student_address_text.setText(addressList.get(0).addr_prov
								+ addressList.get(0).addr_city
								+ addressList.get(0).detail_addr);
						addr_id = addressList.get(0).id;
					}
					course_type = "1";
					course_price.setText(courseModel.stu_price);
					xuesheng_price.setText(courseModel.stu_price);
					int price = Integer.parseInt(courseModel.stu_price);
					coutnum.setText(course_num * price + "元");
					jiesuanjia.setText(course_num * price - youhuijia_price
							+ "元");
				} else if (checkedId == teacher_tab.getId()) {
					xuesheng_up.setVisibility(View.INVISIBLE);
					teacher_up.setVisibility(View.VISIBLE);
					teacher_address.setVisibility(View.VISIBLE);
					student_address.setVisibility(View.GONE);
					// The teacher fee uses the teacher's own area instead of a student address.
					teacher_address_text.setText(model.area_name);
					addr_id = model.area_id;
					course_type = "2";
					course_price.setText(courseModel.tch_price);
					teacher_price.setText(courseModel.tch_price);
					int price = Integer.parseInt(courseModel.tch_price);
					coutnum.setText(course_num * price + "元");
					jiesuanjia.setText(course_num * price - youhuijia_price
							+ "元");
				}

			}
		});
		// CourseHelper gets the teacher's courses; the callback below replaces courseModel and
		// redraws prices for the current fee type.
		courseHelper = new CourseHelper(CommitOrder.this, select_tag,
				new OnCourseClick() {
					@Override
					public void onPopupMenuClick(CourseModel itemModel) {
						courseModel = itemModel;

						int price;
						if (course_type.equals("1")) {
							price = Integer.parseInt(courseModel.stu_price);
							course_price.setText(courseModel.stu_price);
							xuesheng_price.setText(courseModel.stu_price);
							course_title.setText(courseModel.cat_name);
							coutnum.setText(course_num * price + "元");
							jiesuanjia.setText(course_num * price
									- youhuijia_price + "元");
							// Courses without a tch_price hide the teacher tab so that fee type
							// cannot be chosen.
							teacher_tab.setVisibility(courseModel.tch_price == null
									|| courseModel.tch_price.length() == 0 ? View.INVISIBLE : View.VISIBLE);
						} else if (course_type.equals("2")) {
							// When the new course has no teacher price, checking the student tab
							// fires the tab listener. That switches course_type back to "1" and
							// picks the first student address.
							if (courseModel.tch_price == null
									|| courseModel.tch_price.length() == 0) {
								price = Integer.parseInt(courseModel.stu_price);
								course_price.setText(courseModel.stu_price);
								xuesheng_price.setText(courseModel.stu_price);
								course_title.setText(courseModel.cat_name);
								coutnum.setText(course_num * price + "元");
								jiesuanjia
										.setText(course_num * price
												- youhuijia_price + "元");
								teacher_type
										.check(R.id.xueshegn_tab);
								teacher_tab.setVisibility(View.INVISIBLE);
							} else {
								price = Integer.parseInt(courseModel.tch_price);
								course_price.setText(courseModel.tch_price);
								teacher_price.setText(courseModel.tch_price);
								course_title.setText(courseModel.cat_name);
								coutnum.setText(course_num * price + "元");
								jiesuanjia
										.setText(course_num * price
												- youhuijia_price + "元");
								teacher_tab.setVisibility(View.VISIBLE);
							}
						}
					}
				}, model.courses, dissmiss);
		// These views must be found before the check below, because the tab listener it fires
		// writes to them.
		teacher_address = (LinearLayout) findViewById(R.id.teacher_address);
		teacher_address_text = (TextView) findViewById(R.id.teacher_address_text);
		student_address = (LinearLayout) findViewById(R.id.student_address);
		student_address_text = (TextView) findViewById(R.id.student_address_text);
		// Assumes at least one course; index 0 is the initial selection.
		courseModel = model.courses.get(0);
		course_id = courseModel.cat_id;
		course_title.setText(courseModel.cat_name);
		course_price.setText(courseModel.stu_price);
		// Fires the tab listener while addressList is still empty, so the student address shows
		// the "add an address" hint until onResume's request returns.
		teacher_type.check(R.id.xueshegn_tab);
		xuesheng_price.setText(courseModel.stu_price);
		if (courseModel.tch_price == null || courseModel.tch_price.length() == 0) {
			teacher_tab.setVisibility(View.INVISIBLE);
		} else {
			teacher_price.setText(courseModel.tch_price);
			teacher_tab.setVisibility(View.VISIBLE);
		}
		num_class.setText(course_num + "");
		// Uses the student price because the student tab was just checked; with youhuijia_price 0
		// both labels show the same amount.
		int count_price = course_num
				* Integer.parseInt(courseModel.stu_price);
		coutnum.setText(count_price + "元");
		youhuijia.setText(youhuijia_price + "元");
		jiesuanjia.setText(count_price - youhuijia_price + "元");
		
	}

	/**
	 * Clicks for all of these go to the single onClickListener, which dispatches on the view id.
	 */
	public void initEvent() {
		minus_btn.setOnClickListener(onClickListener);
		add_btn.setOnClickListener(onClickListener);
		btn_back.setOnClickListener(onClickListener);
		select_tag.setOnClickListener(onClickListener);
		student_address.setOnClickListener(onClickListener);
		jiesuanid.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list reloads after returning from AddressListActivity; the
		// handler then re-runs the student tab listener, which shows the first address.
		doGetStudentAddress();
	}

	/**
	 * Called only after the click handler has checked addr_id is non-empty.
	 */
	private void commitOrder() {
		// A TreeMap keeps the parameters ordered by key before the signature is built from them.
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("course_id", courseModel.cat_id);
		map.put("course_type", course_type);
		map.put("addr_id", addr_id);
		// Sent as an Integer, unlike the string values around it.
		map.put("course_num", course_num);
		map.put("coupon_id", coupon_id);
		// The sign entry is added after the signature is computed, so it is not part of its own
		// input.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		final HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/order/add");
		mapend.put("paramName", map);
		// The response reaches getOrderHandler's successAction as a JSON string.
		LKHttpRequest req1 = new LKHttpRequest(mapend, getOrderHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}

				});
	}

	private LKAsyncHttpResponseHandler getOrderHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				String code, msg;
				try {
					jobj = new JSONObject(json);
					code = jobj.getString("code");
					msg = jobj.getString("msg");
					// Code "0" means success; rs.id is the new order's id, handed to PayActivity,
					// and this screen is closed so back does not return to the form.
					if (code.equals("0")) {
						JSONObject rs = jobj.getJSONObject("rs");
						String id = rs.getString("id");
						Intent intent = new Intent(context, PayActivity.class);
						intent.putExtra("order_id", id);
						startActivity(intent);
						finish();
					} else {
						// Any other code shows the server's msg; malformed JSON is only logged.
						Toast.makeText(CommitOrder.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Sends the same timestamp, uid, token and sign fields as commitOrder, without the order
	 * fields.
	 */
	private void doGetStudentAddress() {
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		final HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/address");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getAddressHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}

				});
	}

	private LKAsyncHttpResponseHandler getAddressHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				String code, msg;
				try {
					jobj = new JSONObject(json);
					code = jobj.getString("code");
					msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						// The list is replaced, not appended to, so repeated resumes do not
						// duplicate addresses.
						addressList.clear();
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						addressList.addAll(gson
								.fromJson(array.toString(),
										new TypeToken<ArrayList<AddressModel>>() {
										}.getType()));
						// check() on the id that is already checked does not notify the listener.
						// Clearing first forces the student branch to run again and show the fresh
						// first address. A teacher-tab selection is left alone.
						if (xueshegn_tab.isChecked()) {
							teacher_type.clearCheck();
							teacher_type.check(R.id.xueshegn_tab);
						}
					} else {
						Toast.makeText(CommitOrder.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}
	/**
	 * The course currently selected; replaced by the CourseHelper callback and read by every price
	 * calculation.
	 */
	CourseModel courseModel;
}
