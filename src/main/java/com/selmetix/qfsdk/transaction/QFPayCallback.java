/*
 * Callback receiving a payment result together with its originating request.
 */
package com.selmetix.qfsdk.transaction;

public interface QFPayCallback extends QFTransactionCallback<QFPayResult, QFPay> {
}
