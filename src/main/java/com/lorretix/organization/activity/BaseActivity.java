/*
 * Every screen adds itself to a static list on create and removes itself on destroy, so the list
 * holds the live screens in creation order.
 */
package com.lorretix.organization.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.ArrayList;

/** The screens' base: keeps the list of live screens (so the app can close them all) and small helpers. */
public class BaseActivity extends FragmentActivity {
	/**
	 * Shared by all screens; the getter returns this list itself, not a copy, so callers see later
	 * changes.
	 */
	private static final ArrayList<BaseActivity> allActiveActivity = new ArrayList<BaseActivity>();

	public static ArrayList<BaseActivity> getAllActiveActivity() {
		return allActiveActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActiveActivity.add(this);
	}

	@Override
	protected void onDestroy() {
		allActiveActivity.remove(this);
		super.onDestroy();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public DisplayMetrics getScreenPixel() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics of the window's default display, measured in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
