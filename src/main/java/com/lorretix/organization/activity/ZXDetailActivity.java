/*
 * Shows one news item's server page in a WebView. The title extra fills the header text, and the
 * page URL is the configured host plus the InfoDetail path, with the id extra added as a query
 * parameter. The back button only closes the screen.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKHttpRequest;

import java.util.HashMap;

/** One news item ("id", "title" extras): the server's page for it (Constants.InfoDetail) in a WebView. */
public class ZXDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.course_title_id)).setText(getIntent().getStringExtra("title"));
		WebView webview_l = (WebView) findViewById(R.id.webview_l);
		// This default applies only to pages that declare no encoding of their own.
		webview_l.getSettings().setDefaultTextEncodingName("utf-8");
		// Built like a request only for its URL, so the host setting applies; nothing is sent.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.InfoDetail);
		// The id is appended as given. With id 5 the URL ends in the InfoDetail path followed by
		// "?id=5", and a missing extra gives "?id=null".
		webview_l.loadUrl(new LKHttpRequest(mapend, null).getRequestURL() + "?id=" + getIntent().getStringExtra("id"));
	}
}
