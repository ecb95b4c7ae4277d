/*
 * Builds a WeChat PayReq from the JSON in order.serverExtraParams and sends it through the WeChat
 * API. On a successful send it hands the order to validateOrderWithServer, which supplies the
 * outcome. A missing key or a refused send ends with onFailed(-1).
 */
package com.selmetix.qfsdk.payment.channel;

import android.content.Context;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付渠道：支付结果由微信通知支付服务器，因此发出请求后与服务器对单
 */
public class QFWXPay extends QFPaymentChannel {

	@Override
	public void onPay(Context context, QFPaymentOrder order, QFPaymentListener listener, boolean needValidate,
			boolean isQuickly, int isDiscount, int DiscountPrice) {
		// A cancelled channel returns without notifying the listener.
		if (mIsCancelled)
			return;
		try {
			JSONObject object = new JSONObject(order.serverExtraParams);
			PayReq req = new PayReq();
			req.appId = object.getString("appId");
			req.partnerId = object.getString("partnerId");
			req.prepayId = object.getString("prepayId");
			req.nonceStr = object.getString("nonceStr");
			req.timeStamp = object.getString("timeStamp");
			req.packageValue = object.getString("package");
			req.sign = object.getString("sign");
			IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
			api.registerApp(req.appId);
			// sendReq only tells whether the request was handed over, not whether payment
			// happened. The listener therefore learns the result from the server check.
			if (api.sendReq(req)) {
				validateOrderWithServer(order, listener);
				return;
			}
		} catch (JSONException e) {
			Logger.e("微信支付参数错误！", e);
		}
		if (listener != null)
			listener.onFailed(-1, order);
	}
}
