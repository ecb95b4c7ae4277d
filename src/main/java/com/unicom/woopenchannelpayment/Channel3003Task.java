/*
 * Queries payment status by posting UnicomWoOpenPayment.queryJson and querySignature to the
 * payment endpoint as channel 3003. The response string is passed to the shared handler as
 * QUERY_RESULT. queryJson must be filled before this task starts.
 */
package com.unicom.woopenchannelpayment;

import android.os.Message;

import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

/**
 * Channel 3003 request task
 */
final class Channel3003Task implements Runnable {

	@Override
	public void run() {
		String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";
		String channelstring="3003";//类型
		String encString =UnicomWoOpenPayment.queryJson.toString();
		String signString=UnicomWoOpenPayment.querySignature;
		String result = HttpUtil.SendHttpPost(url,channelstring,encString,signString);
		Message msg = new Message(); 
		msg.what = UnicomWoOpenPayment.QUERY_RESULT; 
		msg.obj = result;
		UnicomWoOpenPayment.handler.sendMessage(msg);
	}
}
