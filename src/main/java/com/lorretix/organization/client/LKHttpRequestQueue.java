/*
 * Runs a list of requests strictly one at a time. executeQueue starts the chain, and each
 * handler's onFinish calls requestFinished, which sends the next request. When the list is done or
 * a request fails, requestFinished closes the progress dialog and drops the queue from running.
 * done.onComplete runs only when every request succeeded.
 */
package com.lorretix.organization.client;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorretix.organization.DemoApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends its requests one after another. With a progress text, a ProgressDialog shows on the
 * foreground Activity while they run. When all have succeeded, done.onComplete() runs; a failed
 * request ends the queue there.
 */
public class LKHttpRequestQueue {
	/** async-http holds its handlers weakly: queues in flight are kept here until they end. */
	private static final Set<LKHttpRequestQueue> running = new HashSet<LKHttpRequestQueue>();
	private final List<LKHttpRequest> requests = new ArrayList<LKHttpRequest>();
	private LKHttpRequestQueueDone done;
	private ProgressDialog dialog;
	private int next;

	/**
	 * Requests run in the order they were added, and all of them must be added before executeQueue
	 * is called.
	 */
	public LKHttpRequestQueue addHttpRequest(LKHttpRequest... reqs) {
		requests.addAll(Arrays.asList(reqs));
		return this;
	}

	public void executeQueue(String progressText, LKHttpRequestQueueDone done) {
		// When the queue can succeed, done must not be null, because requestFinished then calls it
		// without checking.
		this.done = done;
		running.add(this);
		Activity activity = DemoApplication.getInstance().getCurrentActivity();
		if (progressText != null && activity != null && !activity.isFinishing()) {
			dialog = ProgressDialog.show(activity, null, progressText);
		}
		// Starts the chain as if a previous request had just succeeded. With no requests, it goes
		// straight to done.onComplete.
		requestFinished(true);
	}

	void requestFinished(boolean succeeded) {
		if (succeeded && next < requests.size()) {
			LKHttpRequest request = requests.get(next++);
			// Links the handler back to this queue so that its onFinish calls requestFinished.
			request.getHandler().queue = this;
			try {
				request.send();
				// The queue stays registered in running; the next step happens when this request's
				// handler finishes.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// A request that cannot be built or sent counts as a failure and ends the queue at
				// this point.
				succeeded = false;
			}
		}
		running.remove(this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (succeeded) {
			done.onComplete();
		}
	}
}
