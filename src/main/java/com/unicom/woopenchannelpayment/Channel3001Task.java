/*
 * Works from static state rather than an activity. It posts UnicomWoOpenPayment.requestJson and
 * requestSignature to the payment endpoint as channel 3001, then sends the response string to the
 * shared handler as ORDER_REQUEST. requestJson must be set before the thread starts.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

/**
 * Channel 3001 request task
 */
final class Channel3001Task implements Runnable {

	@Override
	public void run() {
		String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";
		String channelstring="3001";//类型
		String encString =UnicomWoOpenPayment.requestJson.toString();
		String signString=UnicomWoOpenPayment.requestSignature;
		String result = HttpUtil.SendHttpPost(url,channelstring,encString,signString);
		Message msg = new Message(); 
		msg.what = UnicomWoOpenPayment.ORDER_REQUEST; 
		msg.obj = result;
		UnicomWoOpenPayment.handler.sendMessage(msg);
	}
}
