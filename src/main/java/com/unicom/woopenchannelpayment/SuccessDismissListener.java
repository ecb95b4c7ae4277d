/*
 * Closes the success screen on click, returning result code 3000 with the main activity's EXIT
 * value under the "result" extra.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

/**
 * 结束侦听
 */
final class SuccessDismissListener implements View.OnClickListener {
	private UnicomSMSSuccessActivity activity;

	SuccessDismissListener(UnicomSMSSuccessActivity activity) {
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
