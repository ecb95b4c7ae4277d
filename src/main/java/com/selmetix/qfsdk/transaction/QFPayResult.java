/*
 * Payment outcome. Tests expect 0 on success, -1 on failure and -2 after backing out of the
 * cashier.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 支付结果
 */
public class QFPayResult extends QFTransactionResult {
	public String userId;
	public String orderId;
	public String productId;
	public int price;
	public String gameOrder;

	public QFPayResult() {
	}

	public QFPayResult(int statusCode) {
		this.statusCode = statusCode;
	}
}
