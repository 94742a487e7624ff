/*
 * Edits the user's nickname. onCreate reads the UserModel from the intent, init loads uid and
 * token from preferences, and initViews shows the current nickname in the input. Tapping the
 * confirm view checks that the field is not empty, and then doUpdate posts a signed update through
 * the request queue. The response handler closes the screen when the server's code is "0" and
 * otherwise toasts the server's message.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.lorretix.organization.model.UserModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoUpdateNick extends BaseActivity {

	private Context context;
	private ImageView btn_back;
	private TextView update_info;
	private EditText nick_name;
	private String uid;
	private String token;
	private UserModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		context = this;
		// The caller must set the "model" extra. initViews reads its nickname, so it has to be
		// assigned before initViews runs.
		model = (UserModel) getIntent().getSerializableExtra("model");
		init();
		initViews();
		initEvent();
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		update_info = (TextView) findViewById(R.id.update_info);
		nick_name = (EditText) findViewById(R.id.nick_name);
		nick_name.setText(model.nickname);
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		update_info.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.update_info:
				String nickname = nick_name.getText().toString();
				// Only an empty field is rejected. Whitespace-only text passes and is sent as is.
				if (nickname==null||nickname.length() == 0) {
					Toast.makeText(context, "请填写昵称", Toast.LENGTH_SHORT)
							.show();
				} else {
					// doUpdate reads the field again rather than taking this local value.
					doUpdate();
				}
				break;
			}
		}
	};

	private void doUpdate() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds since the epoch as a string; for example, 1234567 ms becomes "1234".
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("nickname", nick_name.getText().toString());
		// Only the nickname changes here. The other profile fields are sent as empty strings.
		map.put("real_name", "");
		map.put("gender", "");
		map.put("birthday", "");
		// sign is computed before it is put in, so the map being signed holds every other
		// parameter. The TreeMap keeps those keys in sorted order.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		// The request takes the endpoint under methodName and the signed parameter map under
		// paramName.
		mapend.put("methodName", "api/stu2/user/update_info");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getUpdateHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("请稍后",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getUpdateHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// On code "0" the screen closes with no message; any other code leaves it open
					// and shows msg.
					if (code.equals("0")) {
						finish();
					} else {
						Toast.makeText(MyInfoUpdateNick.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not JSON, or one missing code or msg, lands here and is only
					// printed, so the screen stays open with no message.
					e.printStackTrace();
				}
			}
		};
	}
}
