/*
 * Turns an AMap location result into a one-line Chinese message for display.
 */
package com.lorretix.organization.util;

import com.amap.api.location.AMapLocation;

public class Utils {

	/**
	 * A readable line for a location result: the coordinates, or the error code when it failed.
	 */
	public static String getLocationStr(AMapLocation location) {
		// Any nonzero error code counts as a failure, and then the coordinates are not read.
		if (location.getErrorCode() != 0) {
			return "定位失败，错误码：" + location.getErrorCode();
		}
		return "经度：" + location.getLongitude() + "，纬度：" + location.getLatitude();
	}
}
