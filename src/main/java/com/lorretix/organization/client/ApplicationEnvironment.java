/*
 * Process-wide holder for the application Context and the app's private SharedPreferences file,
 * which is named after the package. init must run before the first getInstance call, because
 * getInstance returns null until then, and each later init replaces the instance. It also reports
 * whether a network is connected and which host requests go to.
 */
package com.lorretix.organization.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app-wide settings: one SharedPreferences file for the whole app, set up by DemoApplication
 * before any screen runs.
 */
public class ApplicationEnvironment {
	private static ApplicationEnvironment instance;

	private final Context context;
	private final SharedPreferences preferences;

	private ApplicationEnvironment(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Keeps the application context rather than the caller's, so the holder never keeps an
		// Activity alive for the life of the process.
		instance = new ApplicationEnvironment(context.getApplicationContext());
	}

	public static ApplicationEnvironment getInstance() {
		return instance;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public boolean checkNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** The server the requests go to: the "hostName" setting when it is set, else DEFAULTHOST. */
	public String getHostName() {
		String host = preferences.getString(Constants.kHOSTNAME, "");
		// An empty stored value counts as unset, just like a missing one.
		return host.length() > 0 ? host : Constants.DEFAULTHOST;
	}
}
