/*
 * Adapts the Unicom Wo SDK to MaxturePayInterface. startPay splits the billing string into five
 * '#' fields and rejoins the first three as payMessage. It adds money, product and the app label
 * that PayXmlInfo read earlier, then relays the SDK's result code and description to the Handler
 * unchanged. checkPayInfo applies the same five-field rule.
 */
package com.mellario.pay.maxture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mellario.pay.maxture.interfaces.MaxturePayExit;
import com.mellario.pay.maxture.interfaces.MaxturePayInterface;
import com.mellario.pay.maxture.tools.PayXmlInfo;
import com.selmetix.qfsdk.utils.AppUtils;
import com.unicom.woopenchannelpayment.UnicomWoOpenPayment;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentListener;

import java.util.HashMap;

/**
 * 联通话费计费方式（运营商2）。计费信息："[0000#]支付资源码#短信号码#客服电话#金额#商品名"，
 * 结果以 Message(what=结果码, obj=结果描述) 发给回调Handler，0 表示成功
 */
public class UnicomWoPay extends MaxturePayInterface {

	@Override
	public void initPay(Context con) {
		// 所需的应用信息已由 MaxturePaySDK 通过 PayXmlInfo.parseAppInfo 读取
	}

	@Override
	public String getAbility(Context con) {
		// Ability is "1" only when getOperatorType reports 1. That scheme counts from 0, unlike
		// the 1-based operators field.
		return AppUtils.getOperatorType(con) == 1 ? "1" : "0";
	}

	@Override
	public void startPay(Activity con, String payinfo, final Handler h) {
		String[] fields = fields(payinfo);
		// For example, "0000#CODE#10655000#4000000000#51#金币" gives payMessage
		// "CODE#10655000#4000000000", money "51" and product "金币". "0000#CODE#51" leaves 2 fields
		// and is answered with 1010.
		if (fields.length != 5) {
			h.obtainMessage(1010, "支付资源码错误").sendToTarget();
			return;
		}
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("payMessage", fields[0] + "#" + fields[1] + "#" + fields[2]);
		args.put("money", fields[3]);
		args.put("product", fields[4]);
		args.put("appName", PayXmlInfo.appName);
		UnicomWoOpenPayment.pay(con, args, new UnicomWoOpenPaymentListener() {
			@Override
			public void pay(int resultCode, String resultDesc) {
				h.obtainMessage(resultCode, resultDesc).sendToTarget();
			}
		});
	}

	@Override
	public boolean checkPayInfo(String payinfo) {
		return fields(payinfo).length == 5;
	}

	@Override
	public void exitApp(Activity con, MaxturePayExit pe) {
		if (pe != null) {
			pe.gameExit();
		}
	}

	private static String[] fields(String payinfo) {
		// split drops trailing empty fields, so "a#b#c#d#" gives 4 and is rejected; payinfo must
		// not be null.
		return (payinfo.startsWith("0000#") ? payinfo.substring(5) : payinfo).split("#");
	}
}
