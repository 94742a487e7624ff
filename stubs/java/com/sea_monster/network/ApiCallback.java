/*
 * Stand-in for the networking library bundled with the RongCloud demo (com.sea_monster.network),
 * which the app's RongCloudEvent implements: part of a chat service that can't be had (see
 * io.rong.imkit.RongIM). Nothing sends such requests here.
 */
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback<T> {
	void onComplete(AbstractHttpRequest<T> request, T obj);

	void onFailure(AbstractHttpRequest<T> request, BaseException e);
}
