/*
 * Exit-button handler that does the same as the close button. It returns RESULT_FALSE and the
 * unicom_no_payment_return text as extras under the SUCCESS_REQUESTCODE result code, then finishes
 * the activity. The caller must read the resultCode extra to see that payment did not happen.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * Exit Button Click Listener Class
 */
final class ExitButtonClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ExitButtonClickListener(UnicomWoOpenPaymentMainActivity activity) {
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
