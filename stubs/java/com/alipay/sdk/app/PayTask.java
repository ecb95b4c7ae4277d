package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Alipay SDK's PayTask (billing service, not rebuilt). It logs the signed order
 * and answers unpaid (resultStatus 4000) unless a test's own call sets another status.
 */
public class PayTask {
	private static String sResultStatus = "4000";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status that the next payments answer. */
	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}

	/**
	 * Answers at once with the set status, while Alipay's PayTask runs the payment with the user.
	 */
	public String pay(String orderInfo) {
		Log.i("PayTask", "pay " + orderInfo);
		return "resultStatus={" + sResultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
