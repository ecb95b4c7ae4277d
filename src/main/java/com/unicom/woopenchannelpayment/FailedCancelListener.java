/*
 * Closes the failure screen on click, handing result code 2000 and the main activity's EXIT value
 * under the "result" extra back to whoever started it.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

/**
 * 取消侦听
 */
final class FailedCancelListener implements View.OnClickListener {
	private UnicomSMSFaildActivity activity;

	FailedCancelListener(UnicomSMSFaildActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("result", UnicomWoOpenPaymentMainActivity.EXIT);
		// 2000 sets this cancel apart from the dismiss and exit listeners, which both return 3000.
		activity.setResult(2000,
				intent);
		activity.finish();
	}

}
