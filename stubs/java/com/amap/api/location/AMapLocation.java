/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): the served 5.5.0
 * never answers under Robolectric. A platform Location plus an error code (0 = a fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final int mErrorCode;

	/**
	 * Package-private here, while the AMap SDK's AMapLocation constructors are public.
	 */
	AMapLocation(Location fix) {
		super(fix);
		mErrorCode = 0;
	}

	AMapLocation(String provider, int errorCode) {
		super(provider);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
