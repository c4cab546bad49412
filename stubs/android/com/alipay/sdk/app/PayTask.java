package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (a billing service, not rebuilt here). It takes the order
 * string and answers that the payment was not made, as when the user cancels. Only a test's own
 * call to setPaidForTest makes it answer paid.
 */
public class PayTask {
	private static boolean sPaid = false;

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK's call, so callers run it off the main thread. */
	public String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}
}
