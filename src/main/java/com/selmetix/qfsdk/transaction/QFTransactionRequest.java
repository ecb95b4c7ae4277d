package com.selmetix.qfsdk.transaction;

/**
 * 交易请求基类
 */
public class QFTransactionRequest {
}
