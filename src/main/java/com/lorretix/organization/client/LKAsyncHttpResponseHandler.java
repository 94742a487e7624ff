/*
 * Base response handler. It turns a successful body into a UTF-8 String for successAction, and
 * when the request ends, whatever the outcome, it reports to the owning LKHttpRequestQueue.
 */
package com.lorretix.organization.client;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Receives one request's answer on the main thread: successAction gets the response body as a
 * String. A failed request does not call it; the queue then stops.
 */
public abstract class LKAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Set by the queue just before it sends the request. When it is null, no queue is told that
	 * the request finished.
	 */
	LKHttpRequestQueue queue;
	/**
	 * onFinish runs after both success and failure, and this flag tells the queue which one
	 * happened.
	 */
	private boolean succeeded;

	public abstract void successAction(Object obj);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		succeeded = true;
		// A null body reaches successAction as an empty string.
		String body = "";
		try {
			if (responseBody != null) {
				body = new String(responseBody, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		successAction(body);
	}

	@Override
	public void onFinish() {
		if (queue != null) {
			queue.requestFinished(succeeded);
		}
	}
}
