/*
 * Stands in for the payment service's client (Alipay's PayTask): the service is billing and can't be
 * had here. pay() never takes money and always answers unpaid (resultStatus 4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * The activity is not kept. Alipay's PayTask uses it to show its own payment screens.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
