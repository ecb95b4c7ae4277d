package com.selmetix.qfsdk.transaction;

/**
 * 获取帐号信息请求
 */
public class QFGetAccountInfoRequest extends QFTransactionRequest {
}
