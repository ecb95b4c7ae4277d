/*
 * Handles the broadcast that reports whether the payment SMS was sent. On success it schedules the
 * order-status check, and on any other result it reports failure. In both cases it then
 * unregisters the activity's smsReceiver.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the SMS send result
 */
final class ActivitySmsSendReceiver extends BroadcastReceiver {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivitySmsSendReceiver(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context intentContext, Intent intent) {
		String action = intent.getAction();
		int resultCode = getResultCode();

		if (action.equals("lab.example.sms.send")) {
			if (resultCode == Activity.RESULT_OK) {
				// Nothing is posted once queryFinished is true. On success, message 6 is sent two
				// seconds later to start the status check, with queryRetryCount reset to 0 first.
				if (!activity.queryFinished) {
					UnicomWoOpenPaymentMainActivity.setSmsHandled(activity, true);
					activity.queryRetryCount = 0;
					activity.messageHandler.sendEmptyMessageDelayed(6, 2000);
				}
			} else {
				if (!activity.queryFinished) {
					UnicomWoOpenPaymentMainActivity.setSmsHandled(activity, true);
					activity.messageHandler.sendEmptyMessage(1);
				}
			}
			// Unregistering runs on every matching broadcast. Any exception, such as the one
			// Android throws for a receiver that is not registered, is printed and ignored.
			try {
				activity.unregisterReceiver(activity.smsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
