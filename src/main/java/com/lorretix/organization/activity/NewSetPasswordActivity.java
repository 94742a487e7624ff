/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS code, then submits
 * the code with a new password twice. One shared click listener routes taps to getCode or
 * updatePassWord, and each of them checks the input before putting an "api/app/..." request on an
 * LKHttpRequestQueue. Each request's JSON reply goes to a response handler that reads its "code"
 * field. The TimeCount field links getCode to its reply handler: the countdown starts as soon as a
 * code is requested and is reset if the server rejects the request.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码界面
 */
public class NewSetPasswordActivity extends BaseActivity {
	private Context context;
	private EditText input_phone_num;
	private EditText input_code;
	private EditText input_new_password;
	private EditText input_confirm_password;
	private TextView get_code;
	private LinearLayout confrim_btn;
	/**
	 * Countdown that locks the get-code button between requests; it is created once in initViews
	 * and reused, so each call to start restarts the same 120-second run.
	 */
	private TimeCount time;
	private String uid;
	private String token;
	
	/**
	 * Dispatches clicks by view id; initEvent attaches it only to get_code and confrim_btn.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_login_btn_id:
				doLogin();
				break;
			case R.id.get_code:
				getCode();
				break;
			case R.id.confrim_btn:
				updatePassWord();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The last text read from each input field, refreshed on every getCode or updatePassWord call
	 * before it is checked.
	 */
	private String intput_phone_num_text="";
	private String input_code_text="";
	private String input_pass_text="";
	private String input_confirm_pass="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_set_password);
		context=this;
		initViews();
		initEvent();
	}
	
	/**
	 * Copies the stored user id and token into fields, with empty strings when a key is absent.
	 */
	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void initViews(){
		// 120000 ms total with a 1000 ms interval gives about 120 onTick calls before onFinish.
		time = new TimeCount(120000, 1000);
		input_phone_num=(EditText) findViewById(R.id.input_phone_num);
		input_code=(EditText) findViewById(R.id.input_code);
		get_code=(TextView) findViewById(R.id.get_code);
		input_new_password=(EditText) findViewById(R.id.input_new_password);
		input_confirm_password=(EditText) findViewById(R.id.input_confirm_password);
		confrim_btn=(LinearLayout) findViewById(R.id.confrim_btn);
	}
	
	public void initEvent(){
		get_code.setOnClickListener(onClickListener);
		confrim_btn.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further onTick or onFinish callback updates get_code after the
		// activity is destroyed.
		time.cancel();
	}
	
	//获取验证码
	private void getCode(){
		// An empty field and a number that fails isMobileNum both show the same toast and stop
		// before any request.
		intput_phone_num_text=input_phone_num.getText().toString();
		if(intput_phone_num_text==null|| intput_phone_num_text.length()==0){
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(isMobileNum(intput_phone_num_text)){
			}else{
				Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// With no network the method returns quietly: no request is sent and the countdown does
		// not start.
		if (ApplicationEnvironment.getInstance().checkNetworkAvailable()) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("phone", intput_phone_num_text);
			HashMap<String, Object> mapend2 = new HashMap<String, Object>();
			mapend2.put("methodName", "api/app/captcha");
			mapend2.put("paramName", map);
			LKHttpRequest req1 = new LKHttpRequest(mapend2, getCodeHandler());
			new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone() {
						public void onComplete() {
							super.onComplete();
						}
					});
			// The countdown starts without waiting for the reply, so the button is locked at once;
			// getCodeHandler undoes this if the server refuses.
			time.start();//启动验证码倒计时
		}
	}
	
	//修改密码
	public void updatePassWord(){
		intput_phone_num_text=input_phone_num.getText().toString();
		input_code_text=input_code.getText().toString();
		input_pass_text=input_new_password.getText().toString();
		input_confirm_pass=input_confirm_password.getText().toString();
		Boolean isRight=checkValue(intput_phone_num_text,input_code_text,
				input_pass_text,input_confirm_pass);
		if(isRight){
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("phone", intput_phone_num_text);
			map.put("code", input_code_text);
			map.put("password", input_pass_text);
			map.put("password2", input_confirm_pass);
			HashMap<String, Object> mapend2 = new HashMap<String, Object>();
			mapend2.put("methodName", "api/app/resetPwd");
			mapend2.put("paramName", map);
			// The reply goes to getLoginHandler, which shows a success toast and closes this
			// screen when "code" is "0", and otherwise shows the server's "msg".
			LKHttpRequest req1 = new LKHttpRequest(mapend2, getLoginHandler());
			new LKHttpRequestQueue().addHttpRequest(req1).
			executeQueue("正在注册请稍候...", new LKHttpRequestQueueDone() {
				public void onComplete() {
					super.onComplete();
				}
			});
		}
		
	}
	private LKAsyncHttpResponseHandler getCodeHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					// Any "code" other than "0" counts as a refusal; the server's "msg" is shown
					// as the reason.
					if(!jobj.getString("code").equals("0")){
						Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						time.cancel();
						// cancel alone does not call onFinish, so it is called directly to restore
						// the "重新验证" text and make the button clickable again.
						time.onFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
					// A reply that is not valid JSON, or lacks "code", is handled like a refusal
					// and also unlocks the button.
					time.cancel();
					time.onFinish();
				}
			}
		};
	}

	//判断输入值是否正确
	private Boolean checkValue(String phone,String code,String password,String confirmpassword){
		// Checks run in order (phone, code, new password, confirmation), and only the first
		// failure shows a toast before returning false.
		Boolean isRight=false;
		if(phone.length()==0){
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return isRight;
		}else{
			if(isMobileNum(phone)){
				
			}else{
				Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
				return isRight;
			}
		}
		if(code.length()==0){
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			return isRight;
		}
		if(password==null || password.length()==0){
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
			return isRight;
		}
		// An empty confirmation and one that differs from the new password get the same message.
		if(confirmpassword==null || confirmpassword.length()==0||(!confirmpassword.equals(password))){
			Toast.makeText(context, "两次输入的密码不对", Toast.LENGTH_SHORT).show();
			return isRight;
		}
		isRight=true;
		return isRight;
	}
	
	// 验证手机号码
	public boolean isMobileNum(String num) {
			// Accepts exactly 11 digits whose first two are 13 through 18; a number starting with
			// 12 or 19, or one with 10 digits, fails.
			String str = "^((1[3-8][0-9]))\\d{8}$";
			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(num);
			return m.matches();
	}
	
	
	/**
	 * Sends an "api/app/login2" request with fixed parameters and passes the reply to
	 * getLoginHandler.
	 */
	private void doLogin() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/login2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code=jobj.getString("code");
					String msg=jobj.getString("msg");
					// Only "code" equal to "0" is success; "msg" is read first, so a reply missing
					// it raises JSONException even on success and is only logged.
					if(code.equals("0")){
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(NewSetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Countdown bound to get_code: each tick shows the seconds left and keeps the button
	 * unclickable, and the finish step re-enables it.
	 */
	class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }       
        @Override
        public void onFinish() {//计时完毕时触发
        	get_code.setText("重新验证");
        	get_code.setClickable(true);
        }       
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	get_code.setClickable(false);
        	// Integer division drops the remainder, so 119400 ms left shows "119秒".
        	get_code.setText(millisUntilFinished /1000+"秒");

        }
    }
	
}
