/*
 * Password login screen whose fields are prefilled with the username and password stored after the
 * last successful login; onCreate tries a login with them at once. A login tap checks that both
 * fields are non-empty, then queues an api/app/login2 request carrying MobileNo and Password
 * behind a progress message. On response code "1" the entered values are saved and the screen
 * closes; otherwise the server's msg is shown. The forget-password and register links both open
 * RegisterActivity, told apart only by the Tag extra.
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

/**   
 * @ClassName:   LoginActivity.java
 * @Description: [登录界面]
 */

public class LoginActivity extends BaseActivity{
	private Context context;
	/**
	 * Tag extra values that let RegisterActivity tell the forget-password flow from registration.
	 */
	public static final String forgetTag ="com.lorretix.organization.organization.activity.forgetActivity";
	public static final String registerTag ="com.lorretix.organization.organization.activity.registerActivity";
	private EditText username,userpwd;
	private TextView login_btn_textview;
	private LinearLayout forgetpw_btn,register_btn;
	/**
	 * Field contents captured by doLogin; the response handler saves these, not whatever the
	 * fields hold when the reply arrives.
	 */
	private String username_text,userpwd_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		initViews();
		initEvent();
		// When nothing has been stored the fields are empty, so this call only shows the username
		// toast and sends nothing.
		doLogin();
	}

	public void initViews() {
		username = (EditText) findViewById(R.id.ab_input_username_id);
		username.setText(ApplicationEnvironment.getInstance().getPreferences().getString("username", ""));
		userpwd = (EditText) findViewById(R.id.ab_login_password_id);
		userpwd.setText(ApplicationEnvironment.getInstance().getPreferences().getString("password", ""));
		login_btn_textview = (TextView) findViewById(R.id.ab_login_btn_id);
		forgetpw_btn = (LinearLayout) findViewById(R.id.ab_forgetpw_btn_id);
		register_btn = (LinearLayout) findViewById(R.id.ab_register_btn_id);
	}

	public void initEvent() {
		login_btn_textview.setOnClickListener(onClickListener);
		forgetpw_btn.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
	
	public void  doForgetPassWord(){
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("Tag",forgetTag);
		startActivity(intent);
		
	}
	
	private void doLogin(){
		username_text = username.getText().toString() ;
		userpwd_text =  userpwd.getText().toString() ;
		// No request is built unless both fields have text.
		if(checkNameAndPwdValue(username_text,userpwd_text)){
			
			
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("MobileNo", username.getText().toString());
			map.put("Password", userpwd.getText().toString());
			HashMap<String,Object> mapend = new HashMap<String,Object>();
			mapend.put("methodName","api/app/login2" );
			mapend.put("paramName" ,map);
			
			LKHttpRequest req1 = new  LKHttpRequest(mapend,getLoginHandler()); 
			LKHttpRequestQueue  queue = new LKHttpRequestQueue();
			// The queue shows the progress text while the request runs; the completion callback
			// adds nothing beyond the base class.
			queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",new LKHttpRequestQueueDone(){
				@Override
				public void onComplete() {
					super.onComplete();
					
				}
			});
		}
		
	}
	
	private void  goToRegister(){
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// Same target as doForgetPassWord; only the Tag value differs.
		intent.putExtra("Tag",registerTag);
		startActivity(intent);
	}
	
	/**
	 * Username is checked first, so with both fields empty only the username prompt appears. Any
	 * character, spaces included, counts as input.
	 */
	private boolean checkNameAndPwdValue(String username, String userpwd) {
		boolean valid = false;
		if(username.length()==0){
			showToast("请输入用户名");
		}
		else if(userpwd.length()== 0){
			showToast("请输入密码");
		}
		else{
			valid = true;
		}
		return valid;
	}

	
	private LKAsyncHttpResponseHandler getLoginHandler(){
		
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg  = jobj.getString("msg");
					if(code.equals("1")){//登陆成功后把用户名和密码都保存本地
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
						editor.putString("username", username_text);//记录用户名
						editor.putString("password", userpwd_text);//记录用户密码
						// commit writes synchronously, so the values are stored before the screen
						// finishes.
						editor.commit();
						finish();
					}else{
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

}
