/*
 * Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location): the served
 * 5.5.0 never answers under Robolectric (see AMapLocationClient).
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
