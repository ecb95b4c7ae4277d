/*
 * Request to spend coins on a product for a game order.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 兑换请求
 */
public class QFExchange extends QFTransactionRequest {
	public String productId;
	public int requiredCoins;
	public String gameOrder;
}
