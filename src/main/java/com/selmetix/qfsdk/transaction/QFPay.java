/*
 * Payment request from the game: product, price, quick-pay and validation flags, and the game
 * order.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 支付请求
 */
public class QFPay extends QFTransactionRequest {
	public boolean isQuickPay;
	public String productId;
	public String productName;
	public int price;
	public boolean needValidateOrder;
	public String gameOrder;
}
