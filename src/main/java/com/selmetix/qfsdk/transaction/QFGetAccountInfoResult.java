/*
 * Account data for the user, including the coin balance. The int constructor sets only statusCode
 * and leaves the rest empty.
 */
package com.selmetix.qfsdk.transaction;

/**
 * 帐号信息结果
 */
public class QFGetAccountInfoResult extends QFTransactionResult {
	public String userId;
	public String nickname;
	public String token;
	public String avatarUrl;
	public int qfCoinCount;

	public QFGetAccountInfoResult() {
	}

	public QFGetAccountInfoResult(int statusCode) {
		this.statusCode = statusCode;
	}
}
