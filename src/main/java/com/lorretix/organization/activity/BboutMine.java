/*
 * Hosts two fragments, a ProjectList and a MyFragment, in the showfragment container and switches
 * between them by showing one and hiding the other, so the hidden one keeps its state. onCreate
 * adds them under the tags "first" and "two" on a fresh start, or finds them again by those tags
 * after recreation, then shows the ProjectList. Button clicks drive the switch in onClick, and a
 * third button swaps a new MyFragment into a separate container on the back stack.
 */
package com.lorretix.organization.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import com.lorretix.organization.view.MyFragment;
import com.lorretix.organization.view.ProjectList;

//几个fragment的绑定与切换
public class BboutMine extends AbsSubActivity implements View.OnClickListener {
	private Button button;
	private ImageView imageback;
	private WebView myWebView;
	private ProjectList fragment1;
	private MyFragment fragment2;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only a fresh start adds the fragments. After recreation the fragment manager restores
		// them itself, and adding them again would put second copies in the container.
		if (savedInstanceState == null) {
			fragment1 = new ProjectList();
			fragment2 = new MyFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.showfragment, fragment1, "first").commit();
			getFragmentManager().beginTransaction()
					.add(R.id.showfragment, fragment2, "two").commit();
		} else {
			fragment1 = (ProjectList) getFragmentManager()
					.findFragmentByTag("first");
			fragment2 = (MyFragment) getFragmentManager()
					.findFragmentByTag("two");
		}

		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		Button button3 = (Button) findViewById(R.id.button3);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		// This runs on every create, including recreation, so recreation resets the screen to the
		// ProjectList even if MyFragment was showing before.
		getFragmentManager().beginTransaction().show(fragment1)
				.hide(fragment2).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 211 is the request code this activity expects. The result's "hell0" extra is shown as a
		// short toast, for example "java" when CboutMine's button closed that screen.
		if (requestCode == 211 && resultCode == RESULT_OK) {
			Toast.makeText(getApplicationContext(),
					data.getStringExtra("hell0"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first steps through the WebView's history. The key goes to default handling only
		// when there is no WebView or no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView != null && myWebView.canGoBack()) {
			myWebView.goBack();
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.button1:
			transaction.show(fragment1).hide(fragment2).commit();
			break;
		case R.id.button2:
			transaction.show(fragment2).hide(fragment1).commit();
			break;
		case R.id.button3:
			// Unlike the other two buttons, this replaces whatever is in ly_fragment_container
			// with a fresh MyFragment on each click. addToBackStack lets Back undo the
			// replacement.
			transaction.replace(R.id.ly_fragment_container, new MyFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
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
