/*
 * Stand-in for the RongCloud demo app's DemoContext (io.rong.app), which the app's RongCloudEvent
 * uses: part of a chat service that can't be had (see io.rong.imkit.RongIM). An in-memory store
 * of the users the app has looked up.
 */
package io.rong.app;

import android.net.Uri;

import io.rong.app.database.UserInfos;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class DemoContext {

	private static final DemoContext sInstance = new DemoContext();

	private final Map<String, UserInfos> mUserInfos = new HashMap<String, UserInfos>();

	public static DemoContext getInstance() {
		return sInstance;
	}

	public UserInfos getUserInfosById(String userId) {
		return mUserInfos.get(userId);
	}

	public UserInfo getUserInfoById(String userId) {
		UserInfos u = mUserInfos.get(userId);
		if (u == null) {
			return null;
		}
		return new UserInfo(u.getUserid(), u.getUsername(), u.getPortrait() == null ? null : Uri.parse(u.getPortrait()));
	}

	public void insertOrReplaceUserInfos(UserInfos userInfos) {
		mUserInfos.put(userInfos.getUserid(), userInfos);
	}
}
