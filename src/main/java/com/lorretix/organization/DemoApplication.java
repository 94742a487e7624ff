/*
 * Sets up the app-wide services once per process at start-up and keeps the single instance where
 * static code can reach it. A lifecycle callback tracks the Activity most recently created or
 * resumed. getCurrentActivity climbs from that Activity to its top parent, so code without its own
 * Context can show UI over the screen in front. getCurProcessName finds this process's name among
 * the running ones by matching its pid.
 */
package com.lorretix.organization;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.model.LocationModel;
import io.rong.imkit.RongIM;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DemoApplication extends Application {
	private static DemoApplication instance;

	private LocationModel locationModel;
	/** The Activity created or resumed last, for the request queue's progress dialog. */
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance already returns this object for any code that runs during the
		// init calls below.
		instance = this;
		ApplicationEnvironment.init(this);
		RongIM.init(this);
		RongCloudEvent.init(this);
		// The guard skips a second configuration if the image loader was already set up in this
		// process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				currentActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Clears the field only if the destroyed Activity is still the tracked one; an
				// Activity resumed since then stays in place.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
		});
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public LocationModel getLocationModel() {
		return locationModel;
	}

	/** The foreground Activity; for a tab's or group's child Activity, the window-owning parent. */
	public Activity getCurrentActivity() {
		Activity activity = currentActivity;
		// Example: a child Activity whose parent is a top-level group returns that parent after
		// one step; the result is null when nothing is tracked.
		while (activity != null && activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Falls through to null when no running process has this pid.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return process.processName;
			}
		}
		return null;
	}
}
