/*
 * Completes a prepaid-card payment after the server has issued the order, since the card code and
 * password went out with that request. It either polls the check endpoint when validation is
 * requested or reports success at once.
 */
package com.selmetix.qfsdk.payment.channel;

import android.content.Context;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;

/**
 * 点卡充值
 */
public class QFPrepaidCard extends QFPaymentChannel {

	@Override
	public void onPay(Context context, QFPaymentOrder order,
			QFPaymentListener listener, boolean needValidate,
            boolean isQuickly, int isDiscount, int DiscountPrice) {
		if (mIsCancelled)
			return;

		if (needValidate) {
			Logger.d("充值卡支付成功，对订单进行校验。");
			validateOrderWithServer(order, listener);
		} else {
			Logger.d("充值卡支付成功，不对订单进行校验。");
			if (listener != null) {
				listener.onSuccess(order);
			}
		}
	}
}
