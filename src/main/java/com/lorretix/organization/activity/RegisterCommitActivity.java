/*
 * Collects a password twice for the phone number passed in and sends it to the endpoint that
 * methodName names. title and methodName are the two hooks a subclass overrides to reuse the form.
 * Empty or mismatched passwords stop with a toast before any request is sent.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of registration after RegisterActivity verified the phone ("phone_num"): the password,
 * typed twice. Success (code "1") closes it, back to the login screen that started the flow.
 */
public class RegisterCommitActivity extends BaseActivity {
	private String phone_num;
	private EditText input_password, input_password_again;

	/**
	 * Overridden to send the same MobileNo and Password fields to another path.
	 */
	protected String methodName() {
		return Constants.REGISTER;
	}

	protected String title() {
		return "设置密码";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		// The phone number comes from the previous step; if it is absent, the map holds null for
		// MobileNo.
		phone_num = getIntent().getStringExtra("phone_num");
		((TextView) findViewById(R.id.set_password_title)).setText(title());
		input_password = (EditText) findViewById(R.id.input_password);
		input_password_again = (EditText) findViewById(R.id.input_password_again);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.password_commit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = input_password.getText().toString();
				// Emptiness is checked before the match, so two blank fields show the
				// empty-password toast.
				if (password.length() == 0) {
					showToast("请输入密码");
				} else if (!password.equals(input_password_again.getText().toString())) {
					showToast("两次输入的密码不一致");
				} else {
					commit(password);
				}
			}
		});
	}

	private void commit(String password) {
		// Unlike the signed requests on other screens, this is a plain HashMap with no timestamp
		// or sign field.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", phone_num);
		map.put("Password", password);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", methodName());
		mapend.put("paramName", map);
		new LKHttpRequestQueue().addHttpRequest(new LKHttpRequest(mapend, new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				try {
					JSONObject object = new JSONObject((String) obj);
					// The server's message shows for success and failure alike; only code "1"
					// closes the screen.
					showToast(object.getString("msg"));
					if (object.getString("code").equals("1")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		})).executeQueue("正在注册请稍候...", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
}
