/*
 * Exchange outcome with coins spent and remaining. The int constructor sets only statusCode and
 * leaves the other fields null or zero.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 兑换结果
 */
public class QFExchangeResult extends QFTransactionResult {
	public String userId;
	public String orderId;
	public String productId;
	public int costCoins;
	public int remainCoins;
	public String gameOrder;

	public QFExchangeResult() {
	}

	public QFExchangeResult(int statusCode) {
		this.statusCode = statusCode;
	}
}
