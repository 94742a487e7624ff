/*
 * Login screen that prefills mobile number and password from stored preferences and submits them
 * at once on creation, so stored credentials log in without a tap. The login button repeats that
 * submit. On a success code the entered values are saved back to preferences and the screen
 * closes; otherwise the server message is shown. The register and forgot-password buttons both
 * open RegisterActivity, telling it which mode to use through the "Tag" extra.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class CopyActivity extends BaseActivity {
	/**
	 * Sent as the "Tag" extra so RegisterActivity can tell registration from password recovery;
	 * the two strings differ only in their last segment.
	 */
	public static final String registerTag="com.lorretix.organization.organization.activity.registerActivity";
	public static final String forgetTag="com.lorretix.organization.organization.activity.forgetActivity";
	private EditText username;
	private String username_text;
	private EditText userpwd;
	private String userpwd_text;
	private TextView login_btn_textview;
	private LinearLayout forgetpw_btn;
	private LinearLayout register_btn;
	private Context context;
	private String uid;
	private Object token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context=this;
		initViews();
		initEvent();
		// Must run after initViews because it reads the prefilled fields; with nothing stored it
		// only shows the enter-user-name toast.
		doLogin();
	}
	public void init() {
		uid=ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token=ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	public void initViews(){
		username=(EditText) findViewById(R.id.ab_input_username_id);
		// Empty string when nothing is stored, which makes the automatic login stop at validation.
		username.setText(ApplicationEnvironment.getInstance().getPreferences().getString("username", ""));
		userpwd=(EditText) findViewById(R.id.ab_login_password_id);
		userpwd.setText(ApplicationEnvironment.getInstance().getPreferences().getString("password", ""));
		login_btn_textview=(TextView) findViewById(R.id.ab_login_btn_id);
		forgetpw_btn=(LinearLayout) findViewById(R.id.ab_forgetpw_btn_id);
		register_btn=(LinearLayout) findViewById(R.id.ab_register_btn_id);
	}
	public void initEvent(){
		login_btn_textview.setOnClickListener(onClickListener);
		forgetpw_btn.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three clickable views share this one listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.ab_login_btn_id:
				doLogin();
				break;
			case R.id.ab_register_btn_id:
				goToRegister();
				break;
			case R.id.ab_forgetpw_btn_id:
				doForgetPassWord();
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
	 * 忘记密码
	 */

	public void doForgetPassWord() {
		Intent intent = new Intent(this,RegisterActivity.class);
		intent.putExtra("Tag",forgetTag);
		startActivity(intent);
	}

	/**
	 * 登录
	 */

	private void doLogin() {
		// Kept in fields so the response handler saves the values that were submitted, even if the
		// user edits the fields while the request runs.
		username_text = username.getText().toString();
		userpwd_text = userpwd.getText().toString();
		// No request is sent unless both fields are non-empty.
		if (checkNameAndPwdValue(username_text,
				userpwd_text)) {
			 HashMap<String, Object> map=new HashMap<String, Object>();
			 // Sent as typed, with no trimming or hashing in this method.
			 map.put("MobileNo",username.getText().toString());
			 map.put("Password",userpwd.getText().toString());
			 HashMap<String, Object> mapend=new HashMap<String, Object>();
			 mapend.put("methodName",
			 "api/app/login2");
			mapend.put("paramName", map);
			LKHttpRequest req1 = new LKHttpRequest(mapend,
					getLoginHandler());
			LKHttpRequestQueue req_queue1 = new LKHttpRequestQueue();
			// The string is the progress text shown while the request runs; the done callback adds
			// nothing beyond the base behavior.
			req_queue1.addHttpRequest(req1).executeQueue("正在登录请稍候...",
					new LKHttpRequestQueueDone() {
						@Override
						public void onComplete() {
							super.onComplete();
						}
					});
		}
	}

	private void goToRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
    	intent.putExtra("Tag",registerTag);
		startActivity(intent);
	}

	/**
	 * 输入框的值校验
	 */

	private boolean checkNameAndPwdValue(String username, String userpwd) {
		// Checks the user name first, so only one prompt appears: ("", "") shows "请输入用户名" and
		// returns false, ("138", "") shows "请输入密码" and returns false, and only two non-empty
		// values return true.
		boolean isOk = false;
		if (username.length() == 0) {
			showToast("请输入用户名");
		} else if (userpwd.length() == 0) {
			showToast("请输入密码");
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * 登录请求
	 */

	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json=(String)obj;
				try {
					JSONObject jobj=new JSONObject(json);
					String code=jobj.getString("code");
					String msg=jobj.getString("msg");
					// Success here is code "1", unlike the category and IM-user handlers, which
					// treat "0" as success; any other code shows the server's msg.
					if(code.equals("1")){
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
						editor.putString("username", username_text);
						editor.putString("password",userpwd_text);
						// commit writes synchronously before finish, so the next initViews sees
						// the new values.
						editor.commit();
						finish();
					}else{
						Toast.makeText(CopyActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON or a missing code or msg key ends in a generic login-failed toast.
					Toast.makeText(CopyActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls to default and is ignored.
		switch (requestCode) {
		default:
			break;
		}
	}

}
