/*
 * Stand-in for the RongCloud IM kit's RongIM (io.rong.imkit): a chat service that can't be had
 * (no SDK on Maven Central, and no account or server). init(context) must run first (the app's
 * Application). connect answers on the main thread: success for a non-empty token (the token
 * itself is reported as the user id, as there is no service to resolve it), an error for an empty
 * one. startPrivateChat opens the app's own conversation screen through its intent filter
 * (rong://<package>/conversation/private?targetId=...&title=...) and remembers the conversation;
 * startConversationList shows the conversations started so far (ConversationListScreen). The user
 * info calls have nothing to show it to and do nothing.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class RongIM {

	public static interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static RongIM sInstance;

	private final RongIMClient mClient = new RongIMClient();
	/** targetId to title, in the order the conversations were started. */
	final Map<String, String> mConversations = new LinkedHashMap<String, String>();

	private RongIM() {
	}

	public static void init(Context context) {
		sInstance = new RongIM();
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
	}

	/**
	 * Never reaches onTokenIncorrect, which the real kit calls when the server rejects a token.
	 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					callback.onError(RongIMClient.ErrorCode.TOKEN_EMPTY);
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	public RongIMClient getRongIMClient() {
		return mClient;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
	}

	public void setMessageAttachedUserInfo(boolean state) {
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		mConversations.put(targetId, title);
		String packageName = context.getApplicationInfo().packageName;
		Uri uri = Uri.parse("rong://" + packageName).buildUpon().appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(packageName);
		context.startActivity(intent);
	}

	public void startConversationList(Context context) {
		context.startActivity(new Intent(context, ConversationListScreen.class));
	}
}
