/*
 * Generic callback pairing each result type with its request type.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 交易回调
 */
public interface QFTransactionCallback<R extends QFTransactionResult, Q extends QFTransactionRequest> {
	void onCallback(R result, Q request);
}
