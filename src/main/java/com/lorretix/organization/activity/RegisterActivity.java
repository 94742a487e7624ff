/*
 * Verifies a phone number by SMS code, either for registration or for a password reset, as chosen
 * by the "Tag" intent extra. The get-code button checks the number, requests a code and starts a
 * countdown that disables the button. The next button checks both number and code and sends them
 * for verification. On code "1" it opens RegisterCommitActivity or ResetPasswordActivity with the
 * phone number, depending on Tag.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private EditText intput_phone_edit;
	private EditText input_code_edit;
	private Context context;
	private TextView next_step_textview, get_code_textview;
	private TextView change_title;
	/**
	 * A single countdown shared by every get-code click.
	 */
	private TimeCount time;
	/**
	 * Holds the "Tag" extra. Its two known values pick the title and the screen opened after
	 * verification; with any other value the title is not set and nothing opens on success.
	 */
	private String Tag;
	private String intput_phone_num = "";
	private String input_code_num = "";

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_next_btn_id:
				onRegister();
				break;
			case R.id.get_code_id:
				getCode();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);
		context = this;
		Tag = getIntent().getStringExtra("Tag");
		initViews();
		initEvent();

	}

	public void initViews() {
		// Runs for 9000 ms with a tick every 1000 ms, so the get-code button stays disabled for
		// about nine seconds.
		time = new TimeCount(9000, 1000);
		change_title = (TextView) findViewById(R.id.change_title_id);
		intput_phone_edit = (EditText) findViewById(R.id.ab_input_phone_id);
		input_code_edit = (EditText) findViewById(R.id.ab_intput_code_id);
		get_code_textview = (TextView) findViewById(R.id.get_code_id);
		next_step_textview = (TextView) findViewById(R.id.ab_next_btn_id);
		if (Tag.equals("com.lorretix.organization.organization.activity.registerActivity"))
			change_title.setText("注册");
		else if (Tag.equals("com.lorretix.organization.organization.activity.forgetActivity"))
			change_title.setText("忘记密码");
	}

	public void initEvent() {
		get_code_textview.setOnClickListener(onClickListener);
		next_step_textview.setOnClickListener(onClickListener);
	}
	/**
	 * 校验输入的值
	 */
	private Boolean checkValue(String phone, String code) {
		Boolean valid = true;
		// Only the first problem is reported, so an invalid phone hides the empty-code message.
		if (phone.length() == 0 || !isMobileNum(phone)) {
			showToast("请输入正确手机号码");
			valid = false;
		} else {
			if (code.length() == 0) {
				showToast("请输入验证码");
				valid = false;
			}
		}

		return valid;
	}

	// 手机号码验证
	public boolean isMobileNum(String num) {
		// Accepts exactly 11 digits whose first digit is 1 and whose second is 3 to 8. For
		// example, "13812345678" matches, while "12812345678" and any 10-digit number do not.
		String str = "^((1[3-8][0-9]))\\d{8}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**************************************************** 数据请求方法合集 *********************************************************/
	private void getCode() {
		intput_phone_num = intput_phone_edit.getText().toString();
		if (intput_phone_num.length() == 0 || !isMobileNum(intput_phone_num)) {
			showToast("请输入正确手机号码");
		} else {
			// With no network available, nothing is sent and the countdown does not start.
			if (ApplicationEnvironment.getInstance().checkNetworkAvailable()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("MobileNo", intput_phone_num);
				HashMap<String, Object> mapend2 = new HashMap<String, Object>();
				mapend2.put("methodName", "regist/getVdCode.do");
				mapend2.put("paramName", map);
				LKHttpRequest req1 = new LKHttpRequest(mapend2,
						getCodeHandler());
				new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,
						new LKHttpRequestQueueDone() {
							@Override
							public void onComplete() {
								super.onComplete();
							}
						});
				// The countdown starts as soon as the request is queued, without waiting for the
				// reply.
				time.start();
			}
		}
	}

	private LKAsyncHttpResponseHandler getCodeHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String str = (String) obj;
				Log.i("json", str);
				try {
					JSONObject object = new JSONObject(str);
					object.getString("code");
					// The server's msg is shown whatever code comes with it.
					Toast.makeText(context, object.getString("msg"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * 下一步注册
	 */
	private void onRegister() {
		intput_phone_num = intput_phone_edit.getText().toString();
		input_code_num = input_code_edit.getText().toString();
		if (checkValue(intput_phone_num, input_code_num)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MobileNo", intput_phone_num);
			map.put("MobileCode", input_code_num);
			HashMap<String, Object> mapend2 = new HashMap<String, Object>();
			mapend2.put("methodName", "regist/ValiateMobileCode.do");
			mapend2.put("paramName", map);
			LKHttpRequest req1 = new LKHttpRequest(mapend2, registerHandler());
			new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
					"正在注册请稍候...", new LKHttpRequestQueueDone() {
						@Override
						public void onComplete() {
							super.onComplete();
						}
					});
		}
	}

	private LKAsyncHttpResponseHandler registerHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String str = (String) obj;
				try {
					JSONObject object = new JSONObject(str);
					// Only code "1" counts as a verified code. The number passed on is the one
					// intput_phone_num held when the reply arrives, as set by the last onRegister
					// or getCode.
					if (object.getString("code").equals("1")) {
						if (Tag.equals("com.lorretix.organization.organization.activity.registerActivity")) {
							Intent intent = new Intent(context,
									RegisterCommitActivity.class);
							intent.putExtra("phone_num", intput_phone_num);
							startActivity(intent);
							finish();
						} else if (Tag.equals("com.lorretix.organization.organization.activity.forgetActivity")) {
							Intent intent = new Intent(context,
									ResetPasswordActivity.class);
							intent.putExtra("phone_num", intput_phone_num);
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(context, object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}

	/*************************************************** 倒计时操作 *********************************************************/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends, the button is enabled again with a retry label.
			get_code_textview.setText("重新验证");
			get_code_textview.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 8500 ms left shows "8秒".
			get_code_textview.setClickable(false);
			get_code_textview.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
