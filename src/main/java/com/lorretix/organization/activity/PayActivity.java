/*
 * Loads the payment details of the order whose id arrives in the intent, shows them, and on tap
 * builds an order string for the Alipay PayTask. The pay button does nothing until the details
 * request succeeds and fills payInfo. PayTask runs on a worker thread, and its result is posted
 * back to the main looper. There the resultStatus value decides between a success toast that
 * closes the screen and a failure toast that leaves it open.
 */
package com.lorretix.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.util.Keys;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays one order: shows what api/stu2/order/pay answers for it and hands that to the payment
 * service.
 */
public class PayActivity extends BaseActivity {
	private TextView pay_subject, pay_body, pay_sn, pay_price, pay_btn;
	private String uid, token, order_id;
	/**
	 * Null until the order details arrive; it also serves as the flag that enables paying.
	 */
	private JSONObject payInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		order_id = getIntent().getStringExtra("order_id");
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		pay_subject = (TextView) findViewById(R.id.pay_subject);
		pay_body = (TextView) findViewById(R.id.pay_body);
		pay_sn = (TextView) findViewById(R.id.pay_sn);
		pay_price = (TextView) findViewById(R.id.pay_price);
		pay_btn = (TextView) findViewById(R.id.pay_btn);
		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		pay_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before the details load, or after a failed load, are ignored.
				if (payInfo != null) {
					pay();
				}
			}
		});
		doGetPayInfo();
	}

	private void doGetPayInfo() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("order_id", order_id);
		// Signed over timestamp, uid, token and order_id in key order; sign is added last, so it
		// is not part of its own input.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.PayOrder);
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getPayInfoHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	/**
	 * A new handler is built per request. It fills the views and payInfo only on code "0".
	 */
	private LKAsyncHttpResponseHandler getPayInfoHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				try {
					JSONObject jobj = new JSONObject((String) obj);
					String code = jobj.getString("code");
					if (code.equals("0")) {
						// Kept whole so pay() can read the same fields later when it builds the
						// order string.
						payInfo = jobj.getJSONObject("rs");
						pay_subject.setText(payInfo.optString("subject"));
						pay_body.setText(payInfo.optString("body"));
						pay_sn.setText("订单编号：" + payInfo.optString("order_sn"));
						pay_price.setText(payInfo.optString("total_fee") + "元");
					} else if (code.equals("107")) {
						startActivity(new Intent(PayActivity.this, NewLoginActivity.class));
					} else {
						showToast(jobj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** The payment service blocks until it answers, so it is called off the main thread. */
	private void pay() {
		// Each value is wrapped in double quotes and the pairs are joined with &. notify_url falls
		// back to Constants.notify when the reply has none. For example, order_sn "A1" gives
		// out_trade_no="A1".
		final String orderInfo = "partner=\"" + Keys.DEFAULT_PARTNER + "\"&seller_id=\"" + Keys.DEFAULT_SELLER
				+ "\"&out_trade_no=\"" + payInfo.optString("order_sn") + "\"&subject=\"" + payInfo.optString("subject")
				+ "\"&body=\"" + payInfo.optString("body") + "\"&total_fee=\"" + payInfo.optString("total_fee")
				+ "\"&notify_url=\"" + payInfo.optString("notify_url", Constants.notify)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		// Bound to the main looper so the result callback runs where it may touch views and finish
		// the Activity.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Blocks this worker thread until the payment UI returns its result string.
				final String result = new PayTask(PayActivity.this).pay(orderInfo);
				handler.post(new Runnable() {
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		// Takes the text between "resultStatus={" and the next "}"; for example,
		// resultStatus={9000};memo={} yields "9000".
		int start = result.indexOf("resultStatus={") + "resultStatus={".length();
		String status = result.substring(start, result.indexOf("}", start));
		// Only status "9000" counts as success. Every other status shows the failure toast and
		// leaves the screen open to try again.
		if (status.equals("9000")) {
			showToast("支付成功");
			finish();
		} else {
			showToast("支付失败");
		}
	}
}
