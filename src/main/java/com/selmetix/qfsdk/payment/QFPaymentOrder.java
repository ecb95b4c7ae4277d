/*
 * Serializable order data that the cashier fills and a payment channel sends to the pay server.
 * QFWXPay reads its request fields from serverExtraParams as JSON.
 */
package com.selmetix.qfsdk.payment;

import java.io.Serializable;

/**
 * 支付订单信息，由收银台填写，经支付渠道提交到支付服务器
 */
public class QFPaymentOrder implements Serializable {
	/**
	 * Fixed, so serialized orders keep matching this class as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;                  // 服务器生成的订单ID
	public String userId;
	public String accessToken;
	public String userName;
	public String appId;
	public String appKey;
	public String hallVersion;
	public String sdkVersion;
	public String gameVersion;
	public String imei;
	public String imei2;
	public String imsi;
	public boolean needValidate;
	public int price;
	public String productId;
	public String productName;
	public String transactionExtra;    // 游戏订单号透传
	public int userChannelId;
	public String device;
	public String osVersion;
	public int payChannelId;
	public String cardCode;            // 充值卡卡号
	public String cardPwd;             // 充值卡密码
	public String serverExtraParams;   // 服务器下发的渠道参数
	public int SMSPayType;
	public boolean isInSandbox;
}
