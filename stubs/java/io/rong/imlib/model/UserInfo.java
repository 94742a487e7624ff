/*
 * Stand-in for the RongCloud IM library's UserInfo (io.rong.imlib.model): a chat service that
 * can't be had (see io.rong.imkit.RongIM). A user's id, name and portrait.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	private final String mUserId;
	private final String mName;
	private final Uri mPortraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		mUserId = userId;
		mName = name;
		mPortraitUri = portraitUri;
	}

	public String getUserId() {
		return mUserId;
	}
}
