/*
 * Shows a question page in a WebView. onCreate reads uid and token, and doGetInfo builds a signed
 * parameter map and an LKHttpRequest. onCreate then loads the request's URL with timestamp, uid,
 * sign and token appended as query parameters, and each page title is copied into the header. The
 * response handler loads the same address again.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.HashMap;
import java.util.TreeMap;

public class Question extends BaseActivity {
	/**
	 * Filled by doGetInfo; both query strings read timestamp, uid, sign and token from it.
	 */
	private TreeMap<String, Object> map;
	private Context context;
	private ImageView btn_back;
	private TextView course_title_id;
	private WebView webview_l;
	private String uid;
	private String token;
	private LKHttpRequest req1;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		context = this;
		init();
		initViews();
		initEvent();
		// doGetInfo must run before this load, since map and req1 stay null until it does.
		doGetInfo();
		// For example, with timestamp "1700000000" and uid "42", the query begins
		// ?timestamp=1700000000&uid=42&sign=.
		webview_l.loadUrl(req1.getRequestURL() + "?timestamp="
				+ map.get("timestamp") + "&uid=" + map.get("uid") + "&sign="
				+ map.get("sign") + "&token=" + map.get("token"));
	}

	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		course_title_id = (TextView) findViewById(R.id.course_title_id);
		webview_l = (WebView) findViewById(R.id.webview_l);
		webview_l.getSettings().setDefaultTextEncodingName("utf-8");
		webview_l.getSettings().setJavaScriptEnabled(true);
		// Each page title the WebView receives replaces the header text.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				course_title_id.setText(title);
			}
		};
		webview_l.setWebChromeClient(wvcc);
		webview_l.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load inside this same WebView, and returning true marks the
				// navigation as handled here.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void doGetInfo() {
		map = new TreeMap<String, Object>();
		map.put("timestamp", "" + (System.currentTimeMillis() / 1000));
		map.put("uid", uid);
		map.put("token", token);
		// The sign covers timestamp, token and uid, which are the entries present when it is
		// computed.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/question");
		mapend.put("paramName", map);
		req1 = new LKHttpRequest(mapend, getHandler());
	}

	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String s = (String) obj;
				webview_l.loadUrl(req1.getRequestURL() + "?timestamp="
						+ map.get("timestamp") + "&uid=" + map.get("uid")
						+ "&sign=" + map.get("sign") + "&token="
						+ map.get("token"));
			}
		};
	}
}
