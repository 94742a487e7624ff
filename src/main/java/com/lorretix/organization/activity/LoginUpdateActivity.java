/*
 * Logs a user in with a phone number and an SMS code. Tapping the get-code view checks the number,
 * posts it to api/app/captcha and starts a 120-second countdown that keeps the view unclickable.
 * An error reply ends the countdown early. Tapping the login view checks both fields and posts
 * them with device data to api/app/login2. On a "0" code, the returned user's id, tokens and JSON
 * are stored in shared preferences and the activity finishes. The timer is shared by getCode, its
 * reply handler and onDestroy, so initViews must create it before any of them runs.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.UserModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUpdateActivity extends Activity{

	private TextView change_title;
	private EditText intput_phone_edit; //手机号输入框
	private EditText input_code_edit;//验证码输入框
	/**
	 * Countdown for re-requesting a code. It is created in initViews, then started by getCode and
	 * stopped by the captcha handler or onDestroy.
	 */
	private TimeCount time;
	private TextView get_code_textview;//获取验证码
	private ImageView next_step_textview;//下一步
	private ImageView close;
	
	private Context context;
	private String Tag;
	private String  intput_phone_num = ""; //输入的手机号
   private String input_code_num = "";
   private String access_token;

   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_update);
		context = this;
		
		initViews();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer no longer writes to the get-code view once the activity
		// is gone.
		time.cancel();
	}
	
	
	public void initViews(){
		
		// The timer runs for 120000 ms in total and ticks every 1000 ms.
		time = new TimeCount(120000,1000);
		intput_phone_edit =   (EditText)findViewById(R.id.login_input_phone_id);
		input_code_edit = (EditText)findViewById(R.id.login_input_yzm_id);
		get_code_textview = (TextView)findViewById(R.id.login_get_code_id);
		next_step_textview = (ImageView)findViewById(R.id.login_button);
		close = (ImageView)findViewById(R.id.close);
	}
	
	public void initEvent(){
		get_code_textview.setOnClickListener(onClickListener);
		next_step_textview.setOnClickListener(onClickListener);
		close.setOnClickListener(onClickListener);
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button: //登陆
				doLogin();
				break;
			case R.id.login_get_code_id://获取验证码
				getCode();
				break;
			case R.id.close:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The phone is checked first, so a bad number with an empty code shows only the phone toast.
	 * It returns true only for a number accepted by isMobileNum and a non-empty code. Both
	 * arguments must be non-null.
	 */
	private Boolean  checkValue(String phone_num , String input_code){ //检查手机号与验证码
		Boolean flag;
		if(phone_num.length()==0|| !isMobileNum(phone_num)){
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			flag = false;
		}else{
			if(input_code.length()==0){
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				flag = false;
			}else{
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Accepts exactly 11 digits: a 1, then a digit from 3 to 8, then nine more digits. For example
	 * 13512345678 passes, while 12512345678 or any 10-digit string fails.
	 */
	public boolean isMobileNum(String mobiles) {  
         String telRegex = "^((1[3-8][0-9]))\\d{8}$";  
         Pattern p = Pattern.compile(telRegex);  
         Matcher m = p.matcher(mobiles);  
         return m.matches();  
    }

	// 倒计时
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Makes the view clickable again so a new code can be requested. The captcha handler also
		 * calls this directly after cancel, since cancel alone does not run onFinish.
		 */
		@Override
		public void onFinish() {//计时完毕时触发
			get_code_textview.setText("重新验证");
			get_code_textview.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Clicks are disabled again on every tick, keeping the view locked for the whole
			// countdown. The time is shown in whole seconds, so 45300 ms left displays as 45秒.
			get_code_textview.setClickable(false);
			get_code_textview.setText(millisUntilFinished/1000 + "秒" );
		}
	}
	
	
	
	
	
	//发送验证码
	private void getCode(){
		
		// Same phone check as checkValue, without the code field. If the network check fails,
		// nothing is sent and no message is shown.
		intput_phone_num = intput_phone_edit.getText().toString();
		if(intput_phone_num.length()==0|| !isMobileNum(intput_phone_num)){
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		}else{
			ApplicationEnvironment env = ApplicationEnvironment.getInstance();
			if (env.checkNetworkAvailable() == true) {
				//发送验证码
				TreeMap<String, Object> map = new TreeMap<String, Object>();
		        map.put("phone", intput_phone_num);
		        HashMap<String, Object> mapend2 = new HashMap<String, Object>();
		        mapend2.put("methodName", "api/app/captcha");
		        mapend2.put("paramName", map);

		        LKHttpRequest req1 = new LKHttpRequest(mapend2, getCodeHandler());
		        LKHttpRequestQueue queue = new LKHttpRequestQueue();
		        // The first argument is null here, where doLogin passes a wait text.
		        queue.addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone() {
		            @Override
		            public void onComplete() {
		                super.onComplete();
		            }
		        });
			
				// The countdown starts as soon as the request is queued, not when the reply
				// arrives. getCodeHandler undoes it if the server rejects the request.
				time.start();
			}
		}
		
	}
	
	private LKAsyncHttpResponseHandler getCodeHandler(){
        return new LKAsyncHttpResponseHandler() {

            @Override
            public void successAction(Object obj) {
                // The reply body is cast to String. A body that is not JSON or lacks "code" ends
                // in the catch below.
                String json = (String) obj;
                try{
                	JSONObject jobj = new JSONObject(json);
        			// A code other than "0" shows the server's msg and ends the countdown.
        			if(!jobj.getString("code").equals("0")){
        				Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
        				time.cancel();
        				time.onFinish();
        			}
                }catch(JSONException e){
                	// A reply that cannot be parsed shows a generic failure toast and, like a
                	// rejected request, re-enables the get-code view at once.
                	e.printStackTrace();
                	Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
                	time.cancel();
                	time.onFinish();
                }
            }
        };
	}
	
	
	private void doLogin(){
		// Both fields are read fresh on every tap. If checkValue fails, which has already shown
		// its reason, nothing is sent.
		intput_phone_num = intput_phone_edit.getText().toString();
		input_code_num = input_code_edit.getText().toString();
		if(checkValue(intput_phone_num,input_code_num)){
			
			// A TreeMap, so the parameters are ordered by key: code, device_id, device_type,
			// phone, type.
			TreeMap<String, Object> map = new TreeMap<String, Object>();
	        map.put("phone", intput_phone_num);
	        map.put("code", input_code_num);
	        map.put("device_id", Build.SERIAL);
	        map.put("device_type", Constants.device_type);
	        map.put("type", "0");
	        
	        HashMap<String, Object> mapend2 = new HashMap<String, Object>();
	        mapend2.put("methodName", "api/app/login2");
	        mapend2.put("paramName", map);

	        LKHttpRequest req1 = new LKHttpRequest(mapend2, getLoginHandler());
	        LKHttpRequestQueue queue = new LKHttpRequestQueue();
	        queue.addHttpRequest(req1).executeQueue("正在注册请稍候...", new LKHttpRequestQueueDone() {
	            @Override
	            public void onComplete() {
	                super.onComplete();
	            }
	        });
		
		}
	}
	
	
	
	
	private LKAsyncHttpResponseHandler getLoginHandler(){
		 return new LKAsyncHttpResponseHandler() {

	            @Override
	            public void successAction(Object obj) {
	                String json = (String) obj;
	                try{
	                	JSONObject jobj = new JSONObject(json);
	        			// Both code and msg are read before the branch. A reply without msg
	        			// therefore throws JSONException and shows the login-failure toast even
	        			// when code is "0".
	        			String code = jobj.getString("code");
	        			String msg = jobj.getString("msg");
	                	if(code.equals("0")){
	                		
	                		// The user record under "rs" is mapped to UserModel with dates parsed
	                		// as yyyy-MM-dd HH:mm:ss. HTML characters stay unescaped when it is
	                		// written back as JSON.
	                		JSONObject userObject = jobj.getJSONObject("rs");
	                		Gson gson = new GsonBuilder().disableHtmlEscaping()
	            			        .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	            			UserModel userModel = gson.fromJson(userObject.toString(), UserModel.class);
	                		
	            			SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
	            			// id + "" stores the id as text, so 42 becomes "42". MainTabActivity
	            			// treats any non-empty user_id as logged in.
	            			editor.putString("user_id", userModel.id + "");
	                        editor.putString("imtoken", userModel.im_token);
	                        editor.putString("token", userModel.token);
	                        editor.putString("user_model", gson.toJson(userModel));
	                        // commit writes synchronously and reports success. The activity
	                        // finishes only then, so a failed write leaves the user on this screen
	                        // with no message.
	                        boolean flag = editor.commit();
	                        if(flag){
	                        	
	                        	finish();
	                        	
	                        }
	                		
	                	}else{
	                		Toast.makeText(LoginUpdateActivity.this, msg, Toast.LENGTH_SHORT).show();
	                	}
	                }catch(JSONException e){
	                	e.printStackTrace();
	                	Toast.makeText(LoginUpdateActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
	                }
	            }
	        };
	}
	
	
	
	/**
	 * Connects the IM client with the given token, but only when the current process name equals
	 * the package name. On success it toasts the user id and finishes; token and connection errors
	 * are only logged.
	 */
	private void connect(String token) {

        if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {

              /**
               * 建立与融云服务器的连接
               */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {

                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {

                    Log.d("LoginActivity", "--onSuccess" + userid);
                    Toast.makeText(context, userid, Toast.LENGTH_SHORT).show();                    
                    finish();
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }
	
	
	
}
