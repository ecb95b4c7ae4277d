/*
 * Callback receiving an exchange result together with the request that produced it.
 */
package com.selmetix.qfsdk.transaction;

public interface QFExchangeCallback extends QFTransactionCallback<QFExchangeResult, QFExchange> {
}
