/*
 * Callback receiving account info together with the request that asked for it.
 */
package com.selmetix.qfsdk.transaction;

public interface QFGetAccountInfoCallback extends QFTransactionCallback<QFGetAccountInfoResult, QFGetAccountInfoRequest> {
}
