/*
 * Builds a request signature from a sorted parameter map; because the map is a TreeMap, the same
 * parameters always give the same signed string.
 */
package com.lorretix.organization.util;

import java.util.Map;
import java.util.TreeMap;

public class Md5SecurityUtil {
	/**
	 * The request signature: MD5 of "key=value" pairs joined by "&", in key order, leaving out
	 * "sign" itself and null values (which are not sent).
	 */
	public static String getSignatureValueMap(TreeMap<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (e.getKey().equals("sign") || e.getValue() == null) {
				continue;
			}
			// The separator goes only between kept pairs, so {a=1, b=null, c=2} becomes "a=1&c=2"
			// with no leading or trailing ampersand.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return MD5Util.getMD5Str(sb.toString());
	}
}
