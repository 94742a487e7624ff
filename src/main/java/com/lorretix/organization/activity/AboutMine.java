/*
 * Shows a fixed about page from inline HTML in a WebView. A button opens LoginActivity for a
 * result, and the back key steps through the WebView's history before leaving. Links tapped in the
 * page load in the same WebView through MyWebViewClient.
 */
package com.lorretix.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.organization.R;

/**
 * 关于我们
 */
public class AboutMine extends AbsSubActivity {
	private WebView myWebView;
	private  WebSettings settings;
	private Button button;
	private ImageView imageback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_mine);
		initTitlebar("关于我们", false, false, true);
		myWebView= (WebView) findViewById(R.id.aboutview);
		// Settings are applied before content is loaded so that they take effect for the first
		// page.
		settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON); 
		settings.setJavaScriptCanOpenWindowsAutomatically(true);          
	    settings.setAllowFileAccess(true);  
		settings.setJavaScriptEnabled(true);
	    	    settings.setDefaultTextEncodingName("UTF-8");
	    String data = "<p>&nbsphkhkhkhkh ;<img width='100%' alt='' src='http://apk.images-host.example/images/upload/Image/ECS008131-750.jpg' /></p>";
	    // The markup is passed inline as UTF-8 text/html rather than fetched from a URL.
	    myWebView.loadData(data, "text/html", "utf-8");
	    	
		myWebView.setWebViewClient(new MyWebViewClient());
		button = (Button) findViewById(R.id.buttonid);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutMine.this, LoginActivity.class);
				// The request code 200 is the value onActivityResult checks for.
				startActivityForResult(intent, 200);
			}

			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only for request 200 with RESULT_OK, and in that case data must be non-null. It
		// shows the string extra stored under "hell0".
		if (requestCode == 200 && resultCode == RESULT_OK) {
			Toast.makeText(getApplicationContext(), data.getStringExtra("hell0"), Toast.LENGTH_SHORT).show();
			
		}
	}
	@Override
	protected void homeAction() {
		Toast.makeText(getApplicationContext(), "ddd", Toast.LENGTH_LONG).show();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous WebView page while history exists. Once history is empty, the
		// default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK )&& myWebView.canGoBack()) {
			myWebView.goBack();
			return true ; 
		}
		return super.onKeyDown(keyCode, event);
	}
	public class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Log.e("message", url) ; 
	        view.loadUrl(url) ;
	        Log.e("message1", "这个方法允许了");
	        return true ;
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This Toast appears on every resume, including the first one right after onCreate.
		Toast.makeText(getApplicationContext(), "调用了", Toast.LENGTH_SHORT).show();
		
	}
	
}
