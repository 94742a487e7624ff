/*
 * Shows a combined login and registration screen with two tabs, sends the entered phone number
 * with a password or verification code to the server, and stores the returned user record in
 * shared preferences. Clicks on every interactive view go through one listener that switches on
 * the view id and calls doLogin, getCode or register. Each of these reads the EditText values,
 * validates them with a checkValue overload, and queues one LKHttpRequest whose handler parses the
 * JSON reply. A shared TimeCount countdown locks the get-code button for two minutes after a code
 * is requested, and the code handler ends it early when the server reports an error. A successful
 * login or registration closes the activity once the preferences are written.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.UserModel;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity {
	private Context context;
	private LinearLayout all;
	private ImageView close;
	private TextView login_tab;
	private TextView register_tab;
	private LinearLayout login_show;
	private LinearLayout register_show;
	private EditText input_username;
	private EditText input_login_sp;
	private TextView forget_password;
	private LinearLayout login_commit;
	private EditText register_input_num;
	private EditText register_input_code;
	private TextView get_code;
	private EditText register_input_pass;
	private EditText input_confirm_password;
	private LinearLayout tongyi_out;
	private ImageView image_flag;
	private TextView xieyiid;
	private TextView register_btn;

	private String uid;
	private String token;
	/**
	 * Agreement checkbox state, which starts checked; the tongyi_out row toggles it, and the
	 * registration checkValue requires it to be true.
	 */
	public boolean is_agress = true;

	/**
	 * Read from the launching intent's "flag" extra, which defaults to 0 when absent.
	 */
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login);
		context = this;
		flag = getIntent().getIntExtra("flag", 0);
		initViews();
		initEvent();
		// Created once per activity and reused for every code request; 120000 ms with 1000 ms
		// ticks locks the button for two minutes.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		// Syncs the checkbox image with the initial is_agress value, using the same mapping as the
		// tongyi_out click.
		if (is_agress) {
			image_flag.setImageResource(R.drawable.is_select);
		}
		else {
			image_flag.setImageResource(R.drawable.is_unselect);
		}
	}

	/**
	 * Reads the stored user id and token under the same keys the login and register handlers
	 * write, defaulting to empty strings when absent.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void initViews() {
		all = (LinearLayout) findViewById(R.id.all);
		close = (ImageView) findViewById(R.id.close);
		login_tab = (TextView) findViewById(R.id.login_tab);
		register_tab = (TextView) findViewById(R.id.register_tab);
		login_show = (LinearLayout) findViewById(R.id.login_show);
		register_show = (LinearLayout) findViewById(R.id.register_show);
		input_username = (EditText) findViewById(R.id.input_username);
		input_login_sp = (EditText) findViewById(R.id.input_login_sp);
		forget_password = (TextView) findViewById(R.id.forget_password);
		login_commit = (LinearLayout) findViewById(R.id.login_commit);
		register_input_num = (EditText) findViewById(R.id.register_input_num);
		register_input_code = (EditText) findViewById(R.id.register_input_code);
		get_code = (TextView) findViewById(R.id.get_code);
		register_input_pass = (EditText) findViewById(R.id.register_input_pass);
		input_confirm_password = (EditText) findViewById(R.id.input_confirm_password);
		tongyi_out = (LinearLayout) findViewById(R.id.tongyi_out);
		image_flag = (ImageView) findViewById(R.id.image_flag);
		xieyiid = (TextView) findViewById(R.id.xieyiid);
		register_btn = (TextView) findViewById(R.id.register_btn);
	}

	public void initEvent() {
		forget_password.setOnClickListener(onClickListener);
		login_commit.setOnClickListener(onClickListener);
		login_tab.setOnClickListener(onClickListener);
		register_tab.setOnClickListener(onClickListener);
		get_code.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
		tongyi_out.setOnClickListener(onClickListener);
		xieyiid.setOnClickListener(onClickListener);
		close.setOnClickListener(onClickListener);
		all.setOnClickListener(onClickListener);
	}

	/**
	 * Single listener for every view registered in initEvent; the switch on getId picks the
	 * action, and ids without a case are ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close:
				// Broadcasts tab index 0 with MainTabActivity's action and key before closing this
				// screen.
				Intent tab_progress = new Intent(MainTabActivity.ACTION_TAB_INDEX);
				tab_progress.putExtra(MainTabActivity.TAB_INDEX_KEY, 0);
				sendBroadcast(tab_progress);
				finish();
				break;
			// Tapping the background root layout dismisses the soft keyboard, using this view's
			// window token.
			case R.id.all:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.login_tab:
				// Only one form is visible at a time; the active tab's text is white and the
				// inactive one is grey #d4d1d1.
				login_show.setVisibility(View.VISIBLE);
				register_show.setVisibility(View.GONE);
				login_tab.setTextColor(Color.WHITE);
				register_tab.setTextColor(Color.parseColor("#d4d1d1"));
				break;
			case R.id.register_tab:
				register_show.setVisibility(View.VISIBLE);
				login_show.setVisibility(View.GONE);
				register_tab.setTextColor(Color.WHITE);
				login_tab.setTextColor(Color.parseColor("#d4d1d1"));
				break;
			case R.id.forget_password:
				// 忘记密码
				Intent it = new Intent(context, NewSetPasswordActivity.class);
				startActivity(it);
				break;
			case R.id.login_commit:
				// 登陆
				doLogin();
				break;
			case R.id.get_code:
				// 获取验证码
				getCode();
				break;
			case R.id.tongyi_out:
				// 是否同意注册协议
				is_agress = is_agress ? false : true;
				if (is_agress) {
					image_flag.setImageResource(R.drawable.is_select);
				}
				else {
					image_flag.setImageResource(R.drawable.is_unselect);
				}
				break;
			case R.id.xieyiid:
				// 注册协议
				Intent intent = new Intent(context, AllPhone.class);
				// Opens the agreement page in the AllPhone screen, built from the configured host
				// name plus the agreement path.
				intent.putExtra("url", ApplicationEnvironment.getInstance().getHostName() + "api/app/agreement");
				intent.putExtra("title", "服务协议");
				startActivity(intent);

				break;
			case R.id.register_btn:
				// 点击注册按钮
				register();
				break;
			}
		}
	};

	/**
	 * Last values read from the form fields; each action refreshes them from the EditTexts before
	 * validating, so a request is built from the current input.
	 */
	private String intput_user_name = "";
	private String input_password = "";
	private String register_input_num_register = "";
	private String input_code_text = "";
	private String input_pass_text = "";
	private String input_confirm_pass = "";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so its onTick and onFinish no longer update get_code after the
		// activity is gone.
		time.cancel();
	}

	private void getCode() {
		register_input_num_register = register_input_num.getText().toString();
		// The phone must match isMobileNum, so an empty field or a number such as 12012345678
		// (second digit 2) only shows a toast and sends nothing.
		if (register_input_num_register == null || register_input_num_register.length() == 0 || !isMobileNum(register_input_num_register)) {
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		}
		else {
			// Without a network the method returns silently, and the countdown is not started.
			if (!ApplicationEnvironment.getInstance().checkNetworkAvailable()) {
				return;
			}
			// TreeMap keeps parameter keys in sorted order; the request options carry the API path
			// as methodName and these parameters as paramName.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("phone", register_input_num_register);
			LKAsyncHttpResponseHandler handler = getCodeHandler();

			HashMap<String, Object> options = new HashMap<String, Object>();
			options.put("methodName", "api/app/captcha");
			options.put("paramName", params);

			LKHttpRequest request = new LKHttpRequest(options, handler);

			new LKHttpRequestQueue().addHttpRequest(request).executeQueue(null, new LKHttpRequestQueueDone() {
				@Override
				public void onComplete() {
					super.onComplete();
				}
			});
			// The countdown starts as soon as the request is queued, not when the reply arrives;
			// getCodeHandler ends it if the server refuses or the reply is not valid JSON.
			time.start();// 开始计时
		}
	}

	protected void register() {
		register_input_num_register = register_input_num.getText().toString();
		input_code_text = register_input_code.getText().toString();
		input_pass_text = register_input_pass.getText().toString();
		input_confirm_pass = input_confirm_password.getText().toString();
		// Sends the request only when every field check passes; otherwise checkValue has already
		// shown the reason.
		if (checkValue(register_input_num_register, input_code_text, input_pass_text, input_confirm_pass, is_agress)) {
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("phone", register_input_num_register);
			params.put("code", input_code_text);
			params.put("password", input_pass_text);
			// Both password entries are sent, and checkValue has already confirmed that they are
			// equal.
			params.put("password2", input_confirm_pass);
			LKAsyncHttpResponseHandler handler = getRegisterHandler();

			HashMap<String, Object> options = new HashMap<String, Object>();
			options.put("methodName", "api/app/registStu");
			options.put("paramName", params);

			LKHttpRequest request = new LKHttpRequest(options, handler);

			new LKHttpRequestQueue().addHttpRequest(request).executeQueue("正在注册请稍候...", new LKHttpRequestQueueDone() {
				@Override
				public void onComplete() {
					super.onComplete();
				}
			});
		}

	}

	/**
	 * Checks the phone, code, password, confirmation and agreement in that order, and reports only
	 * the first failure as a toast. For example, a valid phone with an empty code shows the code
	 * prompt and never looks at the passwords.
	 */
	private Boolean checkValue(String phone, String code, String password, String confirmpassword, boolean is_agree) {
		Boolean valid = true;
		if (phone.length() == 0 || !isMobileNum(phone)) {
			Toast.makeText(context, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if (code.length() == 0) {
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if (password == null || password.length() == 0) {
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if (confirmpassword == null || confirmpassword.length() == 0 || !confirmpassword.equals(password)) {
			Toast.makeText(context, "两次输入的密码不对", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if (!is_agree) {
			Toast.makeText(context, "请同意用户注册协议", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}

	private LKAsyncHttpResponseHandler getCodeHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				// A reply with code "0" needs no action because the countdown is already running;
				// any other code shows the server's msg.
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					if (!code.equals("0")) {
						Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						// Cancelling stops further ticks, and calling onFinish directly re-enables
						// the button with its retry text without waiting two minutes.
						time.cancel();
						time.onFinish();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
					time.cancel();
					time.onFinish();
				}
			}
		};
	}

	private void doLogin() {
		intput_user_name = input_username.getText().toString();
		input_password = input_login_sp.getText().toString();
		// Uses the two-argument checkValue overload, which checks the phone format and a non-empty
		// password.
		if (checkValue(intput_user_name, input_password)) {
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("phone", intput_user_name);
			params.put("password", input_password);
			params.put("type", "0");
			LKAsyncHttpResponseHandler handler = getLoginHandler();

			HashMap<String, Object> options = new HashMap<String, Object>();
			options.put("methodName", "api/app/login2");
			options.put("paramName", params);

			LKHttpRequest request = new LKHttpRequest(options, handler);

			new LKHttpRequestQueue().addHttpRequest(request).executeQueue("正在注册请稍候...", new LKHttpRequestQueueDone() {
				@Override
				public void onComplete() {
					super.onComplete();
				}
			});
		}

	}

	/**
	 * Login validation checks the phone first, then the password; the first failing check shows
	 * its toast, and later checks are not run.
	 */
	private Boolean checkValue(String phone, String code) {
		Boolean valid = true;
		if (phone == null || phone.length() == 0 || !isMobileNum(phone)) {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else if (code == null || code.length() == 0) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}

	/* 验证手机号码(11位数且以13-18开头的数字) */
	public boolean isMobileNum(String num) {
		// Matches exactly 11 digits: a 1, a second digit from 3 to 8, then nine more digits.
		// 13812345678 passes, while 1381234567 (10 digits) and 19812345678 fail.
		String regex = "^((1[3-8][0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(num);
		return matcher.matches();
	}

	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Only code "0" counts as success; the user object comes from the "rs" field
					// and is read with Gson using the date format yyyy-MM-dd HH:mm:ss.
					if (code.equals("0")) {
						JSONObject userObject = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						UserModel userModel = gson.fromJson(userObject.toString(), UserModel.class);
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
						// Concatenating with an empty string stores the id in its string form,
						// because user_id is kept as a string preference that init reads back.
						editor.putString("user_id", userModel.id + "");
						editor.putString("imtoken", userModel.im_token);
						editor.putString("token", userModel.token);
						// The whole model is also stored as JSON under user_model, written with
						// the same Gson settings so it can be read back with them.
						editor.putString("user_model", gson.toJson(userModel));
						// commit writes synchronously and returns whether it succeeded; the screen
						// closes only after the session data is saved, and otherwise it stays open
						// with no message.
						boolean saved = editor.commit();
						if (saved) {
							finish();
						}
					}
					else {
						Toast.makeText(NewLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e) {
					// A malformed reply, or one missing the code, msg or rs field, lands here and
					// shows the generic login failure toast.
					e.printStackTrace();
					Toast.makeText(NewLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Follows the same success path as the login handler: on code "0" the returned user is saved
	 * under the same preference keys and the screen closes. A JSON error is only printed, with no
	 * toast.
	 */
	private LKAsyncHttpResponseHandler getRegisterHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONObject userObject = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						UserModel userModel = gson.fromJson(userObject.toString(), UserModel.class);
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
						editor.putString("user_id", userModel.id + "");
						editor.putString("imtoken", userModel.im_token);
						editor.putString("token", userModel.token);
						editor.putString("user_model", gson.toJson(userModel));
						boolean saved = editor.commit();
						if (saved) {
							finish();
						}
					}
					else {
						Toast.makeText(NewLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Drives the get-code button text during the lockout; getCodeHandler also calls onFinish
	 * directly to end the lockout early.
	 */
	class TimeCount extends CountDownTimer {// 内部类
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新验证");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the button disabled on every tick, so it cannot start a second request during
			// the countdown.
			get_code.setClickable(false);
			// Integer division truncates, so 119500 ms remaining shows "119秒".
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	private TimeCount time;

}
