/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location): the
 * served 5.5.0 never answers under Robolectric (see AMapLocationClient). The settings are kept;
 * the stand-in client always reports once, from the platform's last known fix.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public static enum AMapLocationMode {
		Hight_Accuracy
	}

	private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
	private boolean mOnceLocation;
	private boolean mNeedAddress;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		mLocationMode = mode;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		mOnceLocation = once;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
		return this;
	}
}
