/*
 * Runnable that only calls the activity's sendPayRequest, so that call can run on a thread of its
 * own.
 */
package com.unicom.woopenchannelpayment;

/**
 * Task that sends the pay request of UnicomWoOpenPaymentMainActivity
 */
final class ActivityCheckTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivityCheckTask(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendPayRequest();
	}
}
