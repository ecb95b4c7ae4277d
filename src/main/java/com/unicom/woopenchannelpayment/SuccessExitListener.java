/*
 * Closes the success screen on click with result code 3000 and the EXIT value under "result", the
 * same as SuccessDismissListener.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

/**
 * 取消侦听
 */
final class SuccessExitListener implements View.OnClickListener {
	private UnicomSMSSuccessActivity activity;

	SuccessExitListener(UnicomSMSSuccessActivity activity) {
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
