/*
 * Dismisses the phone-number dialog and sends message 12 to the activity's messageHandler. The
 * message carries the static phonenumber value as it stands at click time.
 */
package com.unicom.woopenchannelpayment;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Phone Number Dialog Listener Class
 */
final class PhoneNumberDialogListener implements DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	PhoneNumberDialogListener(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Message msg = new Message();
		msg.what = 12;
		msg.obj = UnicomWoOpenPaymentMainActivity.phonenumber;
		activity.messageHandler.sendMessage(msg);
	}
}
