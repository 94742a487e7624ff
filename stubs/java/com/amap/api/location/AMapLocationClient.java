/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location): the served
 * 5.5.0 never answers under Robolectric (no callback even with a GPS fix set). startLocation
 * reports, on the main thread, the newest last known fix of any platform LocationManager
 * provider, or an AMapLocation with a non-zero error code when there is none (12: no fix or no
 * location permission).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener mListener;

	public AMapLocationClient(Context context) {
		mContext = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	/**
	 * Each call reports exactly once. The AMap client keeps reporting at its interval unless
	 * setOnceLocation(true) is set.
	 */
	public void startLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			best = null;
		}
		final AMapLocation result = best != null ? new AMapLocation(best) : new AMapLocation("lbs", 12);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLocationChanged(result);
				}
			}
		});
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
