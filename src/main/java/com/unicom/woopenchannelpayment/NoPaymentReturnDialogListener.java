/*
 * Dialog button handler for leaving without payment. It dismisses the dialog first, then returns
 * RESULT_FALSE and the localized unicom_no_payment_return text as extras, with SUCCESS_REQUESTCODE
 * as the activity result code, and finishes the activity so the caller sees the unpaid outcome.
 */
package com.unicom.woopenchannelpayment;

import android.content.DialogInterface;
import android.content.Intent;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * No Payment Return Dialog Listener Class
 */
final class NoPaymentReturnDialogListener implements DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	NoPaymentReturnDialogListener(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("resultCode",UnicomWoOpenPaymentMainActivity.RESULT_FALSE);
		intent.putExtra("resultStr",activity.getResources().getString(ResourceTool.GetResourceId(activity, "unicom_no_payment_return", "string")));
		activity.setResult(UnicomWoOpenPaymentMainActivity.SUCCESS_REQUESTCODE,intent);
		activity.finish();
	}
}
