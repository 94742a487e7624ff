/*
 * Shows the user's profile menu screen: each tappable entry opens another screen, and the check-in
 * entry sends a signed request to the server and shows the reply. onCreate loads the layout, looks
 * up the entries in initViews and then attaches one shared click listener in initEvent. The
 * check-in path reads the user id and token from the shared preferences, builds a sorted parameter
 * map, signs it and sends it through the request queue, with getCheckinHandler receiving the
 * response.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {

	private RelativeLayout about_us;//关于我们
	private TextView qiaodao_id;//签到
	private RelativeLayout my_info_detail;//个人信息
	private RelativeLayout my_feed_back;//反馈
	private RelativeLayout myteacher;//我关注的老师
	private LinearLayout my_coupons;//我的优惠券
	private LinearLayout my_order_id;//我的订单
	private String uid;
	private String token;
	private Context context;
	/**
	 * Sets the layout, then wires the views; order matters because the listener is attached to
	 * views found here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Kept so the anonymous listener can build intents, since inside it 'this' is the
		// listener, not the activity.
		context = this;

		initViews();
		// Must follow initViews, since it calls setOnClickListener on the fields that initViews
		// fills.
		initEvent();
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		// Reads the stored user id and token, falling back to an empty string when a key is
		// absent.
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		myteacher = (RelativeLayout) findViewById(R.id.myteacher);
		qiaodao_id  = (TextView) findViewById(R.id.qiaodao_id);
		about_us  = (RelativeLayout) findViewById(R.id.about_us);
		my_info_detail  = (RelativeLayout) findViewById(R.id.my_info_detail);
		my_feed_back  = (RelativeLayout) findViewById(R.id.my_feed_back);
		my_coupons  = (LinearLayout) findViewById(R.id.my_coupons);
		my_order_id  = (LinearLayout) findViewById(R.id.my_order_id);
		
	}

	/**
	 * 初始化Event
	 */
	public void initEvent() {
		myteacher.setOnClickListener(onClickListener);
		qiaodao_id.setOnClickListener(onClickListener);
		about_us.setOnClickListener(onClickListener);
		my_info_detail.setOnClickListener(onClickListener);
		my_feed_back.setOnClickListener(onClickListener);
		my_coupons.setOnClickListener(onClickListener);
		my_order_id.setOnClickListener(onClickListener);
		
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	/**
	 * Created with the instance, before onCreate runs, so initEvent can attach it; it picks the
	 * action from the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_us:
				Intent aboutUsIntent = new Intent(context,AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
			case R.id.qiaodao_id:
				// Any exception from building or sending the check-in request is printed and
				// dropped, so the click never crashes the screen.
				try {
					doCheckin();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.my_order_id:
				Intent myOrderIntent = new Intent(context,MyOrderActivity.class);
				startActivity(myOrderIntent);
				break;
			case R.id.my_coupons:
				//我的优惠券
				Intent couponsIntent = new Intent(context,MyCouponsActivity.class);
				startActivity(couponsIntent);
				break;
				
			case R.id.myteacher:
				//我关注的老师
				Intent teacherIntent = new Intent(context,MyFllowTeacherActivity.class);
				startActivity(teacherIntent);
				break;
				
			case R.id.my_feed_back:
				//反馈
				Intent feedBackIntent = new Intent(context,FeedBackActivity.class);
				startActivity(feedBackIntent);
				break;
				
			case R.id.my_info_detail:
				//个人信息
				Intent infoDetailIntent = new Intent(context,MyInfoDetail.class);
				startActivity(infoDetailIntent);
				break;
				
			}
		}
	};
    /*
     * 签到事件
     */
	private void  doCheckin() throws Exception {
		// Values are read again on each check-in, so a token saved after this screen opened is
		// still used.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");

		// A TreeMap keeps keys sorted, giving a fixed parameter order for the signature.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Unix time in whole seconds, sent as a string.
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid",uid);
		map.put("token",token);
		// The signature is computed over timestamp, uid and token only, because it is taken before
		// the sign entry itself is added.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		// Wraps the endpoint path and the signed parameters into the shape LKHttpRequest takes.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/checkin");
		mapend.put("paramName", map);
		LKHttpRequest request = new LKHttpRequest(mapend, getCheckinHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		// Runs the single request with a progress message; the done callback only calls its super
		// method.
		queue.addHttpRequest(request).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getCheckinHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				try {
					String str = (String) obj;
					JSONObject jsonObject = new JSONObject(str);
					// Both branches toast the raw response text; a body that is not JSON or has no
					// code key throws JSONException, which is printed, and nothing is shown.
					if (jsonObject.getString("code").equals("1")) {
						Toast.makeText(MyInfoActivity.this, str, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MyInfoActivity.this,str, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
		
}
