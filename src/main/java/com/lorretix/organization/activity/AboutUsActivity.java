/*
 * Loads about-page HTML from the server when the activity is created and shows it in a WebView,
 * and a back image closes the screen. onCreate binds the views, attaches the click listener, and
 * sends a single queued request for api/app/about2 with is_org. The handler renders the raw
 * response string directly as a page.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;
import java.util.TreeMap;

public class AboutUsActivity extends BaseActivity {
	private WebView webview;
	private ImageView btn_back;
	private String uid, token;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		context = this;
		// Views must be bound first, because initEvent uses btn_back and the response handler
		// writes into webview.
		initViews();
		initEvent();
		doGetAbout();
	}

	public void init() {

		// Both values default to an empty string when the preference is missing.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString(
				"user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString(
				"token", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		webview = (WebView) findViewById(R.id.webview_l);
		// Pages that declare no charset are decoded as UTF-8.
		webview.getSettings().setDefaultTextEncodingName("utf-8");
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener dispatches on view id, and only btn_back does anything.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();
	}

	private void doGetAbout() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The TreeMap keeps the keys sorted. The outer map then wraps them under methodName and
		// paramName for LKHttpRequest.
		map.put("is_org", Constants.is_org);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/about2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getAboutHandler());
		// The queue runs this one request and shows the given progress text while it waits.
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
				"正在登录请稍候...", new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();

					}
				});
	}

	private LKAsyncHttpResponseHandler getAboutHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					// The whole response body is treated as HTML. A null base URL leaves relative
					// links with no real origin to resolve against. Errors are printed, and the
					// WebView stays empty.
					webview.loadDataWithBaseURL(null, json, "text/html; charset=UTF-8", "UTF-8", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}



}
