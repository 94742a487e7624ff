/*
 * Shows an about page in a WebView, loaded with JavaScript enabled from the ApplicationEnvironment
 * host name plus "about/about.html". Its button closes the screen with RESULT_OK and the extra
 * "hell0" set to "java", which is the extra BboutMine.onActivityResult displays. Back steps
 * through the page history before leaving.
 */
package com.lorretix.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;

public class CboutMine extends BaseActivity {
	private Button button;
	private ImageView imageback;
	private WebView myWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_mine_ll);
		myWebView = (WebView) findViewById(R.id.aboutview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// The host name is joined directly to the path, so it must end with a slash for the page
		// address to resolve.
		myWebView.loadUrl(ApplicationEnvironment.getInstance().getHostName() + "about/about.html");
		myWebView.setWebViewClient(new MyWebViewClient());

		button = (Button) findViewById(R.id.buttonid);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("hell0", "java");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	protected void homeAction() {
		Toast.makeText(getApplicationContext(), "ddd", Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Returning true consumes Back while the page has history. myWebView is set in onCreate
		// before any key can arrive.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class MyWebViewClient extends WebViewClient {
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			Log.e("message", url);
			view.loadUrl(url);
			Log.e("message1", "这个方法允许了");
			return true;
		}
	}
}
