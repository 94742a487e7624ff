/*
 * Phone and verification-code login. Tapping the get-code text sends api/app/captcha for a valid
 * 11-digit number and starts a 30-second countdown that shows on that text and disables it.
 * Tapping the login image submits phone and code to api/app/login2. Both handlers treat code "0"
 * as success and otherwise show the server's msg; a failed captcha reply also stops the countdown
 * and makes the get-code text tappable again at once. TimeCount alone controls that text and its
 * clickability.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:登录签名
 * @Description: [登录界面]
 */
 
public class LoginQianmingActivity extends BaseActivity{
	private Context context;
	private ImageView next_step_textview;//下一步
	private EditText intput_phone_edit,input_code_edit;//输入手机号码控件input_code_edit
	/**
	 * These start as empty strings and are refreshed from the fields on every tap, so the checks
	 * never see null.
	 */
	private String intput_phone_num = "";//手机号码
	private String input_code_num = "";//验证码
	private TextView get_code_textview,change_title;//获取验证码,标题title
	private TimeCount time;
	private String Tag;
	private String access_token;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_update);
		context = this;
		initViews();
		initEvent();
	}
	
	public void initViews() {
		// Counts 30000 ms down in 1000 ms ticks; one instance is reused by every get-code tap.
		time = new TimeCount(30000, 1000);//构造CountDownTimer对象
		intput_phone_edit = (EditText) findViewById(R.id.login_input_phone_id);
		input_code_edit = (EditText) findViewById(R.id.login_input_yzm_id);
		get_code_textview = (TextView) findViewById(R.id.login_get_code_id);
		next_step_textview = (ImageView) findViewById(R.id.login_button);
	}

	public void initEvent() {
		get_code_textview.setOnClickListener(onClickListener);
		next_step_textview.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_get_code_id:
				getCode();
				break;
			case R.id.login_button:
				doLogin();
				break;
			default:
				break;
			} 
		}
	};

	
	/**
	 * Phone is checked first, so an invalid number gets the phone prompt even when the code is
	 * also empty. Returns true only for a matching number and a non-empty code.
	 */
	private Boolean checkValue(String phone,String code ){
		Boolean valid;
		if(phone.length() != 0 && isMobileNum(phone)){
			if(code.length() != 0){
				valid = true;
			}else{
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				valid = false;
			}
		}else{
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}
	/**检测手机号码
	 * @param num
	 * @return
	 */
	public  boolean isMobileNum(String num)   
	{   
	     // Exactly 11 digits: 1, then 3 to 8, then nine more digits. 13912345678 matches,
	     // 12912345678 fails on its second digit, and the 10-digit 1391234567 fails on length.
	     String str = "^((1[3-8][0-9]))\\d{8}$"; 
	     Pattern p = Pattern.compile(str); 
	     Matcher m = p.matcher(num);   
	     return m.matches(); 
	}
	
	/**
	 * 
	 * @Title: getCode
	 * @Description: [获取验证码]
	 */
	private void getCode(){
		intput_phone_num = intput_phone_edit.getText().toString();
		if(intput_phone_num.length() != 0 && isMobileNum(intput_phone_num)){
			// Without network the method returns silently: no request, no countdown and no toast.
			if(ApplicationEnvironment.getInstance().checkNetworkAvailable()){
				
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("phone", intput_phone_num);
				
				
				try {
					Map<String, Object> treeMap = new TreeMap<String, Object>(map);
					
					HashMap<String,Object> mapend2 = new HashMap<String,Object>();
					mapend2.put("methodName","api/app/captcha" );
					mapend2.put("paramName" ,treeMap);

					LKHttpRequest req1 = new  LKHttpRequest(mapend2,getCodeHandler()); 
					LKHttpRequestQueue  queue = new LKHttpRequestQueue();
					queue.addHttpRequest(req1).executeQueue(null,new LKHttpRequestQueueDone(){//null这里不添加进度提示语

						@Override
						public void onComplete() {
							super.onComplete();
						}
					});
					
					// The countdown starts as soon as the request is queued, before any reply; the
					// handler below undoes it on failure.
					time.start();//开始计时
	                
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}else{
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private LKAsyncHttpResponseHandler getCodeHandler(){
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				Log.i("json",json);
				try {
					JSONObject jobj = new JSONObject(json);
					// Any code other than "0" counts as failure.
					if(!jobj.getString("code").equals("0")){
						Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						// cancel stops the ticks but does not run onFinish, so onFinish is called
						// directly to restore the retry label and clickability.
						time.cancel();
						time.onFinish();
					}
				} catch (JSONException e) {
					// An unparseable reply also resets the countdown.
					e.printStackTrace();
					Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
					time.cancel();
					time.onFinish();
				}
			}
		};
	}
	
	
	
	/**
	 * 
	 * @Title: doLogin
	 * @Description: [登陆]
	 */
	private void doLogin(){
		intput_phone_num = intput_phone_edit.getText().toString();
		input_code_num = input_code_edit.getText().toString();
		
		// Only a valid number plus a non-empty code reach the request.
		if(checkValue(intput_phone_num,input_code_num)){
			
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("phone", intput_phone_num);
			map.put("code", input_code_num);

			HashMap<String,Object> mapend2 = new HashMap<String,Object>();
			mapend2.put("methodName","api/app/login2" );
			mapend2.put("paramName" ,map);

			LKHttpRequest req1 = new  LKHttpRequest(mapend2,getLoginHandler()); 
			LKHttpRequestQueue  queue = new LKHttpRequestQueue();
			queue.addHttpRequest(req1).executeQueue("正在注册请稍候...",new LKHttpRequestQueueDone(){
				@Override
				public void onComplete() {
					super.onComplete(); 


				}
			});
		
		}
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
					// A non-zero code shows the server's msg; a missing code or msg, or a non-JSON
					// body, shows the generic failure toast instead.
					if(!code.equals("0")){
						Toast.makeText(LoginQianmingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginQianmingActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	
	
	
	/*定义一个倒计时的内部类*/  
    class TimeCount extends CountDownTimer {       
        public TimeCount(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }       
        @Override       
        public void onFinish() {//计时完毕时触发
        	// Leaves the countdown state: the retry label is shown and taps are accepted again.
        	get_code_textview.setText("重新验证"); 
        	get_code_textview.setClickable(true);
        }       
        @Override       
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Re-disables the text on every tick and shows whole seconds left by integer division,
        	// e.g. 15400 ms shows "15秒".
        	get_code_textview.setClickable(false);
            get_code_textview.setText(millisUntilFinished /1000 + "秒");
        }
    }
}
