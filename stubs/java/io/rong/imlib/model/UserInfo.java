/*
 * Stand-in for the RongCloud IM library's UserInfo (io.rong.imlib.model): a chat service that
 * can't be had (see io.rong.imkit.RongIM). A user's id, name and portrait, which the stand-in
 * kit does not show.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	/**
	 * Keeps none of its arguments, unlike the library's UserInfo.
	 */
	public UserInfo(String userId, String name, Uri portraitUri) {
	}
}
