/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location): the
 * served 5.5.0 never answers under Robolectric (see AMapLocationClient). The stand-in client
 * always reports once, from the platform's last known fix, so the settings change nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	/**
	 * Only Hight_Accuracy exists here; the SDK's enum also has Battery_Saving and Device_Sensors.
	 */
	public static enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}
}
