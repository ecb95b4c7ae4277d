/*
 * Sends the payment request on a worker thread. It writes a start log entry, then posts
 * UnicomWoOpenPayment.orderJson with orderSignature to the payment endpoint as channel 3002. The
 * response string goes back to the shared handler as ORDER_RESULT, and orderJson must be set
 * before the task runs.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

/**
 * Channel 3002 - Payment Task
 */
final class Channel3002Task implements Runnable {

	@Override
	public void run() {
		DataTool.writeStartLog("1008 开始支付请求");
		String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";
		String channelstring="3002";//类型
		String encString =UnicomWoOpenPayment.orderJson.toString();
		String signString=UnicomWoOpenPayment.orderSignature;
		String result = HttpUtil.SendHttpPost(url,channelstring,encString,signString);
		Message msg = new Message(); 
		msg.what = UnicomWoOpenPayment.ORDER_RESULT; 
		msg.obj = result;
		UnicomWoOpenPayment.handler.sendMessage(msg);
	}
}
