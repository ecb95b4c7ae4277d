package com.unicom.woopenchannelpayment;

/**
 * Task that calls UnicomWoOpenPaymentMainActivity.checkPaymentStatus
 */
final class ActivityCheckTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivityCheckTask(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UnicomWoOpenPaymentMainActivity.checkPaymentStatus(activity);
	}
}
