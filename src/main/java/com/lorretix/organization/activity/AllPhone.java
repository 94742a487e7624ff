/*
 * Shows a web page in a WebView: it loads the URL from the url extra and displays each page's
 * title in the header. JavaScript is enabled, and every link the user follows loads inside the
 * same WebView. doGetInfo builds a signed request for a question endpoint. Its handler reads the
 * map and req1 fields that doGetInfo sets and, on success, loads that endpoint's request URL with
 * the signed parameters appended as a query string.
 */
package com.lorretix.organization.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

@SuppressLint("SetJavaScriptEnabled")
public class AllPhone extends BaseActivity {

	private Context context;
	private ImageView btn_back;
	private String uid;
	private String token;

	private WebView webview_l;
	private String url;
	private LKHttpRequest req1;
	private TreeMap<String, Object> map;
	private TextView course_title_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question);

		context = AllPhone.this;

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		init();
		initViews();
		initEvent();

		// The page loads only after initViews, so the settings and both clients are already in
		// place for the first page.
		webview_l.loadUrl(url);

	}

	public void init() {
		SharedPreferences preferences = ApplicationEnvironment.getInstance()
				.getPreferences();
		uid = preferences.getString("user_id", "");
		token = preferences.getString("token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		course_title_id = (TextView) findViewById(R.id.course_title_id);
		webview_l = (WebView) findViewById(R.id.webview_l);
		webview_l.getSettings().setDefaultTextEncodingName("utf-8");
		webview_l.getSettings().setJavaScriptEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// onReceivedTitle fires for each page, so the header follows the user's
				// navigation.
				course_title_id.setText(title);
			}
		};
		webview_l.setWebChromeClient(wvcc);

		webview_l.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after calling loadUrl keeps navigation inside this WebView.
				return true;
			}
		});
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
	}

	// button监听事件
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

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
	protected void onResume() {
		super.onResume();
	}

	private void doGetInfo() {
		// map and req1 are fields rather than locals because the success handler reads them later.
		map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		@SuppressWarnings("rawtypes")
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
				// The query parameters are ordered timestamp, uid, sign, token; for example,
				// base?timestamp=5&uid=7&sign=S&token=T.
				webview_l.loadUrl(req1.getRequestURL() + "?timestamp="
						+ map.get("timestamp") + "&uid="
						+ map.get("uid") + "&sign="
						+ map.get("sign") + "&token="
						+ map.get("token"));
			}
		};
	}
}
