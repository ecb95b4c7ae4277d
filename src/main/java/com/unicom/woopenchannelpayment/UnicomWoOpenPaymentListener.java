package com.unicom.woopenchannelpayment;

/**
 * 该Listener是后台执行支付过程后的返回结果。
 * 
 */
public interface UnicomWoOpenPaymentListener {
	/**
	 * @param resultCode
	 *            支付结果码，0表示成功
	 * @param resultDesc
	 *            支付结果描述
	 */
	void pay(int resultCode, String resultDesc);
}
