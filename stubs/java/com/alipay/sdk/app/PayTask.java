/*
 * Stands in for the payment service's client (Alipay's PayTask): the service is billing and can't be
 * had here. pay() never takes money and answers unpaid (resultStatus 4000); only a test's own call to
 * answerPaid(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether later pay() calls answer paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
