/*
 * Edits the user's introduction. The field is prefilled from the passed UserModel, and an empty
 * entry is rejected with a toast. Otherwise doUpdate sends a signed request through the request
 * queue. The server's code decides the outcome: "0" closes the screen, "107" opens the login
 * screen, and anything else shows the server's message.
 */
package com.lorretix.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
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

/**
 * Edits the text MyInfoDetail's name_out row shows (UserModel.introduce); MyInfoDetail reloads it
 * in onResume. The other fields go empty, meaning unchanged, as MyInfoUpdateNick sends them.
 */
public class MyInfoUpdateName extends BaseActivity {
	private EditText nick_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		UserModel model = (UserModel) getIntent().getSerializableExtra("model");
		nick_name = (EditText) findViewById(R.id.nick_name);
		nick_name.setText(model.introduce);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.update_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a fully empty field is rejected; text of spaces alone is sent.
				if (nick_name.getText().toString().length() == 0) {
					showToast("请填写个人简介");
				} else {
					doUpdate();
				}
			}
		});
	}

	private void doUpdate() {
		// TreeMap keeps the parameters sorted by key. sign is computed from the map as it stands,
		// so it goes in last, after every field it covers.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds since the epoch, as a string; for example, 1700000000123 ms becomes
		// "1700000000".
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		// Missing login data is sent as empty strings, not null.
		map.put("uid", ApplicationEnvironment.getInstance().getPreferences().getString("user_id", ""));
		map.put("token", ApplicationEnvironment.getInstance().getPreferences().getString("token", ""));
		map.put("introduce", nick_name.getText().toString());
		map.put("real_name", "");
		map.put("gender", "");
		map.put("birthday", "");
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		// The outer map names the endpoint and carries the signed parameters; LKHttpRequest takes
		// both together.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.UpdateInfo);
		mapend.put("paramName", map);
		new LKHttpRequestQueue().addHttpRequest(new LKHttpRequest(mapend, new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				try {
					JSONObject jobj = new JSONObject((String) obj);
					String code = jobj.getString("code");
					if (code.equals("0")) {
						finish();
					} else if (code.equals("107")) {
						// The login screen opens on top, and this screen stays underneath.
						startActivity(new Intent(MyInfoUpdateName.this, NewLoginActivity.class));
					} else {
						showToast(jobj.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		})).executeQueue("请稍后", new LKHttpRequestQueueDone() {
			// The completion callback adds nothing beyond the base behaviour.
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
}
