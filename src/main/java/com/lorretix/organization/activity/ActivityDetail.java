/*
 * Shows an activity's detail page in a WebView and lets the user register for it. The activity
 * model comes from the launching intent, and uid and token are read from shared preferences
 * whenever the screen is created or resumed. A non-empty uid triggers a signed is_enroll request
 * whose handler switches the register button's image and clickability; a successful register
 * request re-runs that check so the button refreshes. The detail HTML is fetched once per creation
 * by an unsigned request carrying only the activity id.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ActivityModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail extends BaseActivity{
	private Context context;
	/**
	 * Must be present as the "model" extra; its id is used by every request and its name fills the
	 * title.
	 */
	public ActivityModel model;
	private ImageView btn_back,baoming_id;
	private TextView course_title_id;
	private WebView webview_l;
	/**
	 * An empty uid means nobody is logged in; it gates the enrollment check and decides what the
	 * register button does.
	 */
	private String uid,token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_webview); 
		context = this;
		model = (ActivityModel) getIntent().getSerializableExtra("model");
		init();
		initViews();
		initEvent();
		// The enrollment check needs uid and token, so init must already have run; the page
		// content is requested regardless of login.
		if(uid.length()!=0){
			doIsEnrool();
		}
		doGetInfo();
	}
	
	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	
	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		course_title_id = (TextView) findViewById(R.id.course_title_id);
		webview_l = (WebView) findViewById(R.id.webview_l);
		webview_l.getSettings().setDefaultTextEncodingName("utf-8");
		baoming_id = (ImageView) findViewById(R.id.baoming_id);
		course_title_id.setText(model.act_name);
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		baoming_id.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are re-read on every resume, so a login completed in NewLoginActivity takes
		// effect on return and the button state is re-checked.
		init();
		if(uid.length()!=0){
			doIsEnrool();
		}
	}
	private void doIsEnrool(){
		// A TreeMap keeps keys sorted, and the signature is computed before "sign" is put in, so
		// it covers timestamp, uid, token, act_id and user_type only.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The timestamp is in whole seconds, sent as a string.
		map.put("timestamp",System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("token", token);
		map.put("act_id", model.id);
		map.put("user_type", "0");
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		
		// Requests are wrapped as an endpoint path under "methodName" and the parameter map under
		// "paramName".
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/is_enroll");
		mapend.put("paramName", map);
		
		LKHttpRequest req1 = new LKHttpRequest(mapend, getIsEnrolledHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
						
					}
				});
	}
	/**
	 * Builds the same signed parameters as doIsEnrool, but posts them to the enroll endpoint and
	 * shows a text while the queue runs.
	 */
	private void doCanJia(){
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("token", token);
		map.put("act_id", model.id);
		map.put("user_type", "0");
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/enroll_activity");
		mapend.put("paramName", map);
		
		LKHttpRequest req1 = new LKHttpRequest(mapend, getEnrollHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
						
					}
				});
	}
	private LKAsyncHttpResponseHandler getEnrollHandler(){
		return new LKAsyncHttpResponseHandler() {
			
			@Override
			public void successAction(Object obj){
				String json = (String)obj;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// A code of "0" means registration succeeded; the enrollment state is then
					// fetched again instead of setting the button directly.
					if(code.equals("0")){
						doIsEnrool();
					}else{
						Toast.makeText(ActivityDetail.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	private LKAsyncHttpResponseHandler getIsEnrolledHandler(){
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						// rs true means already registered: the button shows the registered image
						// and stops responding to clicks; false restores the register image and
						// clicks.
						boolean flag = jobj.getBoolean("rs");
						if(flag){
							baoming_id.setImageResource(R.drawable.yibaoming);
							baoming_id.setClickable(false);
						}else{
							baoming_id.setImageResource(R.drawable.baoming);
							baoming_id.setClickable(true);
						}
					} else {
						Toast.makeText(ActivityDetail.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.baoming_id:
				// Without a logged-in uid the button opens the login screen instead of
				// registering.
				if (uid.length() == 0) {
					Intent intent = new Intent(context, NewLoginActivity.class);
					startActivity(intent);
				}else{
					doCanJia();
				}
				break;
			}
		}
	};
	private void doGetInfo() {
		
		// The detail request carries only the activity id, with no timestamp, token or signature.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", model.id);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/activity_detailsV2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();

					}
				});

	}

	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				// The response body is rendered directly as HTML, with UTF-8 given in the MIME
				// type; given as content, so '#' and '%' in it are not read as URL escapes.
				webview_l.loadDataWithBaseURL(null, json, "text/html;charset=UTF-8", "UTF-8", null);
			}
		};
	}
}
