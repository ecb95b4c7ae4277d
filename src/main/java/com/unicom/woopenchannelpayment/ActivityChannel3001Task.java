/*
 * Runnable that posts the activity's pendingJson, with pendingSignature as the signature, to the
 * payment endpoint as channel 3001. It then hands the raw response string to the activity's
 * messageHandler as message 3, which PaymentMessageHandler passes to parseCheckResponse.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

/**
 * Channel 3001 request task
 */
final class ActivityChannel3001Task implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivityChannel3001Task(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";
		String channelstring="3001";//类型
		String encString =activity.pendingJson.toString();
		String signString=activity.pendingSignature;
		String result = HttpUtil.SendHttpPost(url,channelstring,encString,signString);
		Message msg = new Message(); 
		msg.what = 3; 
		msg.obj = result;
		activity.messageHandler.sendMessage(msg);
	}
}
