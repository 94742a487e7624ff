/*
 * Shows a course-arrangement menu with two entries, yianpai and weianpai, that open
 * PaiKeListActivity with the flag "1" and "0" respectively, plus a back button. onCreate must call
 * initViews before initEvent, because initEvent attaches the shared onClickListener to the views
 * that initViews looks up. The login request and its handler follow the request-queue pattern of
 * the other screens: build a parameter map, wrap it with an endpoint name, and run it with a
 * progress text.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//课程安排
public class ClassAnPaiActivity extends BaseActivity {

	// 控件
	private ImageView btn_back;
	private RelativeLayout yianpai, weianpai;

	// 变量
	private Context context;
	private String uid;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);

		context = this;
		initViews();
		initEvent();
	}

	/**
	 * Reads user_id and token from the shared preferences, defaulting each to an empty string.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);

		yianpai = (RelativeLayout) findViewById(R.id.yianpai);
		weianpai = (RelativeLayout) findViewById(R.id.weianpai);

	}

	public void initEvent() {
		yianpai.setOnClickListener(onClickListener);
		weianpai.setOnClickListener(onClickListener);
		btn_back.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves all three views and tells them apart by view id. The two entries open
	 * the same activity and differ only in the "flag" extra.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in;
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.yianpai:
				in = new Intent(context, PaiKeListActivity.class);
				in.putExtra("flag", "1");
				startActivity(in);
				break;

			case R.id.weianpai:
				in = new Intent(context, PaiKeListActivity.class);
				in.putExtra("flag", "0");
				startActivity(in);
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

		// The request is a two-level map: the endpoint under "methodName" and the field map under
		// "paramName". Every LKHttpRequest in these screens uses this shape.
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
					// msg is read before the code check, so a reply without "msg" throws
					// JSONException and is only printed, even when code is "1". A code other than
					// "1" shows msg as a short toast.
					String msg = jobj.getString("msg");
					if (code.equals("1")) {

					} else {
						Toast.makeText(ClassAnPaiActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
