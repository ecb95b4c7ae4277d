/*
 * Maps a channel id to a new channel instance: 1–3 give QFSMSPay, 4–6 QFPrepaidCard, 7 QFAliPay, 8
 * QFPayeco and 10 QFWXPay, building a fresh object each call. Any other id, 9 included, yields
 * null, which callers must check before calling pay.
 */
package com.selmetix.qfsdk.payment.channel;

/**
 * 支付渠道工厂类
 */
public class QFPaymentChannelFactory {
	/**
	 * 获取指定渠道的支付类
	 *
	 * @param channelId
     */
	public static QFPaymentChannel getPaymentChannelById(int channelId) {
		QFPaymentChannel channel = null;
		switch (channelId) {
		case 1:
			channel = new QFSMSPay();
			break;
		case 2:
			channel = new QFSMSPay();
			break;
		case 3:
			channel = new QFSMSPay();
			break;
		case 4:
			channel = new QFPrepaidCard();
			break;
		case 5:
			channel = new QFPrepaidCard();
			break;
		case 6:
			channel = new QFPrepaidCard();
			break;
		case 7:
			channel = new QFAliPay();
			break;
		case 8:
			channel = new QFPayeco();
			break;
		case 10:
			channel=new QFWXPay();
			break;
		default:
			channel = null;
			break;
		}
		return channel;
	}
}
