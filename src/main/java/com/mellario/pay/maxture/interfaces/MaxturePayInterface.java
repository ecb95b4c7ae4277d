/*
 * Contract every configured pay class fulfils: startPay answers through the Handler, checkPayInfo
 * validates the same billing string beforehand, and exitApp ends the game.
 */
package com.mellario.pay.maxture.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 计费方式接口；实现类写在 zmfiles/maxturepay.cfg 中，由 MaxturePaySDK 加载
 */
public abstract class MaxturePayInterface {
	/** 运营商：1 移动，2 联通，3 电信 */
	public int operators;

	public abstract void initPay(Context con);

	/** 能力标识，每位一个标志 */
	public abstract String getAbility(Context con);

	public abstract void startPay(Activity con, String payinfo, Handler h);

	public abstract boolean checkPayInfo(String payinfo);

	public abstract void exitApp(Activity con, MaxturePayExit pe);
}
