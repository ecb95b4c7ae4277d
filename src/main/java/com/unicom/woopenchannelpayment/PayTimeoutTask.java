/*
 * Works from static state rather than an activity. After a 20-second wait, if deliverySucceeded is
 * still false, it marks the payment timed out and sends PURCHASE_FAILED to the shared handler,
 * with the SMS-timeout error code in arg1 and a timeout message in obj.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

/**
 * Timeout Detection Task
 */
final class PayTimeoutTask implements Runnable {

	@Override
	public void run() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (!UnicomWoOpenPayment.deliverySucceeded) {
			UnicomWoOpenPayment.markPayTimedOut(true);
			Message msg = new Message(); 
			msg.what = UnicomWoOpenPayment.PURCHASE_FAILED; 
			msg.arg1 = ErrorStr.SEND_SMS_TIMEOUT_ERRORCODE;
			msg.obj  = "支付请求发送超时";
			UnicomWoOpenPayment.handler.sendMessage(msg);
		}
	}
}
