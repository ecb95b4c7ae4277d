/*
 * Runnable that posts the activity's pendingResponse JSON, with pendingData as the signature, to
 * the payment endpoint as channel 3003. It then delivers the response string to messageHandler as
 * message 9, which PaymentMessageHandler passes to parsePayResultResponse.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

/**
 * Channel 3003 request task
 */
final class ActivityChannel3003Task implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ActivityChannel3003Task(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";
		String channelstring="3003";//类型
		String encString =activity.pendingResponse.toString();
		String signString=activity.pendingData;
		String result = HttpUtil.SendHttpPost(url,channelstring,encString,signString);
		Message msg = new Message(); 
		msg.what = 9; 
		msg.obj = result;
		activity.messageHandler.sendMessage(msg);
	}
}
