/*
 * Builds a course order form from the ClassModel passed under the intent extra "model". The form
 * shows the unit price, the lesson count, the subtotal, the discount and the payable amount, and
 * lets the user step the count up or down and pick a coupon. Each count or coupon change
 * recomputes subtotal = course_num × price and payable = subtotal − youhuijia_price, which keeps
 * the labels in step with the fields. Tapping jiesuanid posts a signed order that carries uid and
 * token from preferences. On code "0" the response's rs.id goes to PayActivity and this screen
 * closes.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.lorretix.organization.model.ClassModel;
import com.lorretix.organization.model.Coupon;
import com.lorretix.organization.util.FormatUtil;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgCommitOrder extends BaseActivity{
	private Context context;
	private ImageView btn_back;
	private TextView cour_name, coutnum, youhuijia, jiesuanjia,course_title_id;
	private TextView course_title, course_price,jiesuanid,student_address_text,select_coupons;
	private ImageView minus_btn, add_btn;
	private TextView num_class;
	/**
	 * Discount taken from the chosen coupon's cost. It starts at 0.0, so payable equals subtotal
	 * until a coupon is picked.
	 */
	private Double youhuijia_price = 0.0;
	
	public ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
	public ClassModel courseModel;
	private String uid;
	private String token;
	private String addr_id;
	/**
	 * Stays null until onActivityResult stores the picked coupon's id, and commitOrder only sends
	 * it when it is non-null.
	 */
	public String coupon_id;
	public String course_type = "1";
	/**
	 * Lesson count. The minus handler never lets it drop below 1, and the add handler gives it no
	 * upper bound.
	 */
	public int course_num = 1;
	public String course_id;
	/**
	 * Request code for the coupon picker, matched again in onActivityResult.
	 */
	protected static final int ResCode = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_commit_order);
		context = this;
		init();
		
		// Read after init but before initViews, which reads org_name, price, cat_id and address
		// from it. If the extra is absent, initViews throws a NullPointerException.
		courseModel = (ClassModel) getIntent().getSerializableExtra("model");

		initViews();
		initEvent();
	}

	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	
	public void initViews() {
		course_title_id = (TextView) findViewById(R.id.course_title_id);
		course_title_id.setText(courseModel.org_name);
		cour_name = (TextView) findViewById(R.id.cour_name);
		coutnum = (TextView) findViewById(R.id.coutnum);
		youhuijia = (TextView) findViewById(R.id.youhuijia);
		jiesuanjia = (TextView) findViewById(R.id.jiesuanjia);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		course_title = (TextView) findViewById(R.id.course_title);
		course_price = (TextView) findViewById(R.id.course_price);
		minus_btn = (ImageView) findViewById(R.id.minus_btn);
		num_class = (TextView) findViewById(R.id.num_class);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		select_coupons = (TextView) findViewById(R.id.select_coupons);
		jiesuanid = (TextView) findViewById(R.id.jiesuanid);
		course_id =  courseModel.cat_id;
		student_address_text = (TextView) findViewById(R.id.student_address_text);
		
		num_class.setText(String.valueOf(course_num));
		// The price string is parsed on every recompute, so a non-numeric price throws
		// NumberFormatException here. For example, price "80" with count 1 gives subtotal 80.00,
		// discount 0.00 and payable 80.00.
		double count_price = course_num * Double.parseDouble(courseModel.price);
		coutnum.setText(FormatUtil.formate(count_price) + "元");
		youhuijia.setText(FormatUtil.formate(youhuijia_price) + "元");
		jiesuanjia.setText(FormatUtil.formate(count_price - youhuijia_price) + "元");
		cour_name.setText(courseModel.org_name);
		course_title.setText(courseModel.course_name);
		course_price.setText(courseModel.price + "元/课时");
		
		student_address_text.setText(courseModel.address);
	}
	
	public PopupWindow.OnDismissListener dissmiss = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
		}
	};
	
	public void initEvent(){
		minus_btn.setOnClickListener(onClickListener);
		add_btn.setOnClickListener(onClickListener);
		btn_back.setOnClickListener(onClickListener);
		select_coupons.setOnClickListener(onClickListener);
		jiesuanid.setOnClickListener(onClickListener);
		
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.minus_btn:
				double price = Double.parseDouble(courseModel.price);
				// At count 1 this branch only redraws the labels with the minus_bg icon, so the
				// count cannot go below 1.
				if(course_num == 1){
					course_num = 1;
					minus_btn.setImageResource(R.drawable.minus_bg);
					coutnum.setText(FormatUtil.formate(course_num * price) + "元");
					num_class.setText(String.valueOf(course_num));
					jiesuanjia.setText(FormatUtil.formate((course_num * price) -  youhuijia_price) + "元");
				}else{
				// For example, count 3 becomes 2 and keeps the minus_top icon. The subtotal is 2 ×
				// 80 = 160 and the payable is 160 minus the discount.
				course_num--;
				if (course_num == 1) {
					minus_btn.setImageResource(R.drawable.minus_bg);
				} else {

					minus_btn.setImageResource(R.drawable.minus_top);
				}
				
				coutnum.setText(FormatUtil.formate(course_num * price) + "元");
				num_class.setText(String.valueOf(course_num));
				jiesuanjia.setText(FormatUtil.formate((course_num * price) - youhuijia_price) + "元");
				}
				break;

			case R.id.add_btn:
				// Once the count is above 1 a decrement is possible again, so the minus icon
				// switches to minus_top. For example, count 1 becomes 2 and the subtotal becomes
				// 160.
				course_num++;

				minus_btn.setImageResource(R.drawable.minus_top);

				double count_price = course_num * Double.parseDouble(courseModel.price);
				coutnum.setText(FormatUtil.formate(count_price) + "元");
				num_class.setText(String.valueOf(course_num));
				jiesuanjia.setText(FormatUtil.formate(count_price -  youhuijia_price) + "元");
				break;

				case R.id.student_address:
					Intent intent = new Intent(context,AddressListActivity.class);
					startActivity(intent);
					break;

				case R.id.jiesuanid:
					//完成支付 进入结算页面
					commitOrder();
					break;

				case R.id.select_coupons:
					// The amount is read back from the total label with the 元 suffix stripped (a
					// picked coupon replaces the previous one, so it is checked against the total).
					// That text must stay a plain number followed by 元, or parseDouble throws.
					String priceTotal = coutnum.getText().toString().replace("元", "");
					Double totalPrice = Double.parseDouble(priceTotal);
					
					Intent couponIntent = new Intent(context,MyCouponsActivity.class);
					couponIntent.putExtra("from", 1);
					// The picker gets the order's total as a Double under "price". Its
					// result arrives in onActivityResult under ResCode.
					couponIntent.putExtra("price", totalPrice);
					startActivityForResult(couponIntent, ResCode);
					break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void commitOrder(){
		// The TreeMap keeps keys in sorted order, so the signature sees the parameters sorted. The
		// sign is computed over every other entry and then added, so it is never part of its own
		// input.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Unix time in whole seconds, sent as a string.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		map.put("timestamp", timestamp);
		map.put("uid", uid);
		map.put("token", token);
		map.put("course_id", courseModel.cat_id);
		map.put("course_num", course_num);
		if(coupon_id!=null){
			map.put("coupon_id", coupon_id);
		}
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("methodName", "api/stu2/order/add");
		requestMap.put("paramName", map);
		// The request bundles the endpoint name with the signed parameters, and its response is
		// routed to getOrderHandler.
		LKHttpRequest request = new LKHttpRequest(requestMap, getOrderHandler());
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue(null, new LKHttpRequestQueueDone() {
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
				try {
					jobj = new JSONObject(json);
					// getString throws JSONException when "code" or "msg" is missing. The
					// exception is only printed, so the user sees no message.
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONObject obj_rs = jobj.getJSONObject("rs");
						String id = obj_rs.getString("id");
						// The new order id is passed to PayActivity. This form then finishes, so
						// going back from payment skips it.
						Intent intent = new Intent(OrgCommitOrder.this,PayActivity.class);
						intent.putExtra("order_id", id);
						startActivity(intent);
			    		finish();
					} else {
						Toast.makeText(OrgCommitOrder.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Uses the same timestamp, uid, token and sign scheme as commitOrder, without course fields.
	 * The result is delivered to getAddressHandler.
	 */
	private void doGetStudentAddress() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		String timestamp = System.currentTimeMillis() / 1000 + "";
		map.put("timestamp", timestamp);
		map.put("uid", uid);
		map.put("token", token);
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("methodName", "api/stu2/user/address");
		requestMap.put("paramName", map);
		LKHttpRequest request = new LKHttpRequest(requestMap, getAddressHandler());
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue(null, new LKHttpRequestQueueDone() {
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
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						// The list is cleared before addAll, so each successful load replaces the
						// stored addresses instead of appending to them.
						addressList.clear();
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						
						addressList.addAll(gson.fromJson(array.toString(), new TypeToken<ArrayList<AddressModel>>() {  }.getType())); 
						
					} else {
						Toast.makeText(OrgCommitOrder.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous coupon id and discount in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ResCode:
				Coupon model = (Coupon) data.getSerializableExtra("model");
				// The subtotal is recomputed from the fields rather than read from its label. For
				// example, a coupon costing "20" on 2 lessons at 80 gives payable 160 − 20 = 140.
				youhuijia_price = Double.parseDouble(model.cost);
				youhuijia.setText(FormatUtil.formate(youhuijia_price) + "元");
				double count_price = course_num * Double.parseDouble(courseModel.price);
				jiesuanjia.setText(FormatUtil.formate(count_price - youhuijia_price) + "元");
				// This overwrites any earlier id, so an order carries at most one coupon.
				coupon_id = model.id;
				break;

			default:
				break;
			}
		}
	}
}
