/*
 * Lists the user's coupons and, when opened with a nonzero "from" extra, lets the user pick one to
 * hand back to the caller. onCreate reads type and price from the intent and the credentials from
 * preferences, builds the list, then doGet sends one signed request. Its handler replaces
 * couponList with the "rs" array, and the adapter reads that list directly. A tapped coupon in
 * state "1" whose cost does not exceed price is returned with RESULT_OK and the screen closes.
 * Other taps show a toast. Reply code "107" opens the login screen.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.Coupon;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {
	private ImageView btn_back;
	private ImageView nodate;
	private Context context;
	private String uid;
	private String token;
	private ListView listview;
	private NewProductAdapter newproductAdapter;
	List<Coupon> couponList = new ArrayList<Coupon>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Taken from the "from" extra, with 0 when it is absent. With 0, tapping a coupon does
	 * nothing, so the screen only displays the list.
	 */
	int type;
	/**
	 * Order total from the "price" extra, 0 when absent, against which a coupon's cost is
	 * compared.
	 */
	private double price;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);
		context = this;
		type = getIntent().getIntExtra("from", 0);
		price = getIntent().getDoubleExtra("price", 0);
		init();
		initViews();
		initEvent();
		doGet();
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		nodate = (ImageView) findViewById(R.id.nodate);
		listview = (ListView) findViewById(R.id.refresh_coupon_list);
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Coupon model = (Coupon) parent.getAdapter()
						.getItem(position);
				if (type != 0) {
					if (model.state.equals("3")) {
						Toast.makeText(context, "该优惠券已过期", Toast.LENGTH_SHORT).show();
					}
					if (model.state.equals("2")) {
						Toast.makeText(context, "该优惠券已使用", Toast.LENGTH_SHORT).show();
					}
					if (model.state.equals("1")) {
						// With price 100.0 and cost "20", 100 >= 20 holds, so the coupon goes back
						// to the caller in the "model" extra.
						if (price >= Double.parseDouble(model.cost)) {
							Intent intent = new Intent();
							intent.putExtra("model", model);
							setResult(RESULT_OK, intent);
							MyCouponsActivity.this.finish();
						}
					}
					// Here cost is parsed for a coupon in any state, so with a nonzero type every
					// tapped coupon needs a numeric cost or parseDouble throws. With price 10.0
					// and cost "20" on an unused coupon, the toast says the coupon must be worth
					// less than the total.
					if (price < Double.parseDouble(model.cost)) {
						if (model.state.equals("1")) {
							Toast.makeText(context, "优惠劵金额应小于商品总价", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
	}

	/**
	 * Handles only the back button; any other view id falls through the switch.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				MyCouponsActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the outer couponList directly, so each change to it needs notifyDataSetChanged.
	 */
	class NewProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return couponList.size();
		}

		@Override
		public Object getItem(int location) {
			return couponList.get(location);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdapterViews adapterViews;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_coupons_list_item,
						null);
				adapterViews = new AdapterViews();
				adapterViews.coupon_date_id = (TextView) convertView
						.findViewById(R.id.coupon_data_id);
				adapterViews.coupon_title = (TextView) convertView
						.findViewById(R.id.coupon_title_id);
				adapterViews.cou_name = (TextView) convertView
						.findViewById(R.id.cou_name);
				adapterViews.cou_image = (ImageView) convertView
						.findViewById(R.id.cou_image);
				convertView.setTag(adapterViews);
			} else {
				adapterViews = (AdapterViews) convertView.getTag();
			}
			Coupon coupon = couponList.get(position);

			// The dates are joined exactly as the server sent them.
			adapterViews.coupon_date_id.setText("使用日期："+coupon.begin_time+"-"+coupon.end_time);
			adapterViews.coupon_title.setText("￥ "+coupon.cost);
			// The used or expired stamp is shown only for states "2" and "3", and state "1" resets
			// the name colour. Other states leave the stamp and name colour as they were set.
			if (coupon.state.equals("1")) {
				adapterViews.cou_image.setVisibility(View.INVISIBLE);
				adapterViews.cou_name.setTextColor(getResources().getColor(
						R.color.text_dark));
			} else if (coupon.state.equals("2")) {
				adapterViews.cou_image.setVisibility(View.VISIBLE);
				adapterViews.cou_image.setImageResource(R.drawable.shiyong);
				adapterViews.cou_name.setTextColor(getResources().getColor(
						R.color.order_color_other));
			} else if (coupon.state.equals("3")) {
				adapterViews.cou_image.setVisibility(View.VISIBLE);
				adapterViews.cou_image.setImageResource(R.drawable.guoqi);
				adapterViews.cou_name.setTextColor(getResources().getColor(
						R.color.order_color_other));
			}
			return convertView;
		}

		public class AdapterViews {
			public TextView coupon_date_id;
			public TextView coupon_title;
			public TextView cou_name;
			public ImageView cou_image;
		}
	}

	private void doGet() {
		// Signed the same way as other requests: sorted keys, with sign added after it is
		// computed. No paging parameters are sent, so one reply holds the whole list.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",
				System.currentTimeMillis()/1000 + "");
		map.put("uid", uid);
		map.put("token",token);
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/coupons");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getCouponsHandler());
		LKHttpRequestQueue requestQueue = new LKHttpRequestQueue();
		requestQueue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getCouponsHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// msg is read before code is checked, so every reply needs a msg field.
					// Without it getString throws and even a successful reply is dropped.
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONArray jsonArray = jobj.getJSONArray("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						ArrayList<Coupon> tmpList = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<ArrayList<Coupon>>() {
								}.getType());
						// Replaces the list instead of appending, so each doGet leaves exactly the
						// server's current coupons.
						couponList.clear();
						couponList.addAll(tmpList);
						newproductAdapter.notifyDataSetChanged();
						if (couponList.size() == 0) {
							nodate.setVisibility(View.VISIBLE);
						}else{
							nodate.setVisibility(View.GONE);
						}
					} else if (code.equals("107")) {
						Intent intent = new Intent(context,
								NewLoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(MyCouponsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					// A malformed reply is only logged, and the list keeps its previous contents.
					e.printStackTrace();
				}
			}
		};
	}
}
