/*
 * Waits 20 seconds. If the activity's queryDone is still false by then, it marks the query done
 * and sends message 2, which the handler shows as an SMS timeout error.
 */
package com.unicom.woopenchannelpayment;

/**
 * Timeout Detection Task
 */
final class ActivityPayTimeoutTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivityPayTimeoutTask(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			// An interrupt only ends the wait early, and the check below still runs.
			Thread.sleep(20000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (!activity.queryDone) {
			UnicomWoOpenPaymentMainActivity.setQueryDone(activity, true);
			activity.messageHandler.sendEmptyMessage(2);
		}
	}
}
