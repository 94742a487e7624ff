/*
 * Stand-in for the RongCloud IM library's RongIMClient (io.rong.imlib): a chat service that can't
 * be had (see io.rong.imkit.RongIM). With no messages, the unread count is 0, answered on the
 * main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

public class RongIMClient {

	public static enum ErrorCode {
		TOKEN_EMPTY
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(0);
			}
		});
	}
}
