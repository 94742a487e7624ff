/*
 * Empty callback run once a queue's requests have all succeeded; subclasses override onComplete.
 */
package com.lorretix.organization.client;

/** Called once every request of a queue has succeeded. */
public class LKHttpRequestQueueDone {
	public void onComplete() {
	}
}
