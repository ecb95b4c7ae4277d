/*
 * Closes the failure screen on click with result code 3000 and the EXIT value under "result", the
 * same result FailedDismissListener returns.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

/**
 * 退出侦听
 */
final class FailedExitListener implements View.OnClickListener {
	private UnicomSMSFaildActivity activity;
	FailedExitListener(UnicomSMSFaildActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("result", UnicomWoOpenPaymentMainActivity.EXIT);
		activity.setResult(3000,
				intent);
		activity.finish();
	}

}
