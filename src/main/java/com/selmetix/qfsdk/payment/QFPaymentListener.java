/*
 * Callbacks through which a payment channel reports an order's outcome; the channels in this
 * document use only the no-argument onCancel.
 */
package com.selmetix.qfsdk.payment;

import java.io.Serializable;

public interface QFPaymentListener extends Serializable {
	public void onSuccess(QFPaymentOrder order);
	public void onFailed(int errorCode, QFPaymentOrder order);
	public void onCancel();
	public void onCancel(QFPaymentOrder order);
}
