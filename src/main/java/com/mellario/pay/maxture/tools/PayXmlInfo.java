/*
 * Holds the app's display label, which parseAppInfo must fill before pay classes read appName.
 */
package com.mellario.pay.maxture.tools;

import android.content.Context;

/**
 * 计费所需的应用信息
 */
public class PayXmlInfo {
	public static String appName = "";

	public static void parseAppInfo(Context con) {
		appName = con.getApplicationInfo().loadLabel(con.getPackageManager()).toString();
	}
}
