/*
 * Close-button handler that ends the payment screen without paying. It puts RESULT_FALSE in the
 * resultCode extra and the localized unicom_no_payment_return text in resultStr, passes
 * SUCCESS_REQUESTCODE as the activity result code, then finishes the activity. The caller learns
 * that no payment happened from the extras.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * Close Button Click Listener Class
 */
final class CloseButtonClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	CloseButtonClickListener(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		intent.putExtra("resultCode",UnicomWoOpenPaymentMainActivity.RESULT_FALSE);
		intent.putExtra("resultStr",activity.getResources().getString(ResourceTool.GetResourceId(activity, "unicom_no_payment_return", "string")));
		activity.setResult(UnicomWoOpenPaymentMainActivity.SUCCESS_REQUESTCODE,intent);
		activity.finish();
	}
}
