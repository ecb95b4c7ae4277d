/*
 * Base for all results; isSuccess holds only for statusCode 0.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 交易结果基类，状态码0表示成功
 */
public class QFTransactionResult {
	public int statusCode;

	public boolean isSuccess() {
		return statusCode == 0;
	}
}
