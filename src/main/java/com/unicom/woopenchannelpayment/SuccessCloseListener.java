/*
 * Closes the success screen on click without setting a result here, unlike the dismiss and exit
 * listeners.
 */
package com.unicom.woopenchannelpayment;

import android.view.View;

/**
 * 关闭侦听
 */
final class SuccessCloseListener implements View.OnClickListener {
	private UnicomSMSSuccessActivity activity;
	SuccessCloseListener(UnicomSMSSuccessActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
