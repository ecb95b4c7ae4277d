/*
 * Works from static state rather than an activity, handling the send result of the payment SMS. On
 * success it resets retryCount and schedules PAY_QUERY_REQUEST two seconds later. On any other
 * result code it sends PURCHASE_FAILED with the SMS-failure error code and message. It then
 * unregisters the shared smsReceiver.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Broadcast receiver for the SMS send result
 */
final class SmsSendResultReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context intentContext, Intent intent) {
		String action = intent.getAction();
		int resultCode = getResultCode();

		if (action.equals("lab.example.sms.send")) {
			if (resultCode == Activity.RESULT_OK) {
				// Nothing is posted once sendSucceeded is true. Otherwise markSmsHandled(true) is
				// recorded before the handler message goes out.
				if (!UnicomWoOpenPayment.sendSucceeded) {
					UnicomWoOpenPayment.markSmsHandled(true);
					UnicomWoOpenPayment.retryCount = 0;
					UnicomWoOpenPayment.handler.sendEmptyMessageDelayed(UnicomWoOpenPayment.PAY_QUERY_REQUEST, 2000);
				}
			} else {
				// The failure branch uses the same sendSucceeded guard, so a failure result after
				// the flow has been settled changes nothing.
				if (!UnicomWoOpenPayment.sendSucceeded) {
					UnicomWoOpenPayment.markSmsHandled(true);
					Message msg = new Message(); 
					msg.what = UnicomWoOpenPayment.PURCHASE_FAILED; 
					msg.arg1 = ErrorStr.SEND_SMS_FAILD_ERRORCODE;
					msg.obj  = "短信发送失败";
					UnicomWoOpenPayment.handler.sendMessage(msg);
				}
			}
			// Unregistering runs on every matching broadcast. An exception, such as the one
			// Android throws for a receiver that is not registered, is printed and ignored.
			try {
				UnicomWoOpenPayment.activity.unregisterReceiver(UnicomWoOpenPayment.smsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
