/*
 * Static readers for version, IMEI, IMSI, model, OS release, operator and SIM state, mostly via
 * TelephonyManager. The version, IMEI and IMSI readers swallow failures and return an empty
 * string, an empty list or null instead of throwing. Callers must check those returns.
 */
package com.selmetix.qfsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;

import java.util.ArrayList;

/**
 * 设备与应用信息
 */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		return PhoneBaseUtil.getDeviceId(context);
	}

	/**
	 * 各卡槽的IMEI，去掉重复和空值
	 */
	public static ArrayList<String> getIMEIs(Context context) {
		ArrayList<String> imeis = new ArrayList<String>();
		for (int slot = 0; slot < 2; slot++) {
			try {
				// A slot that throws is skipped, for example when the phone permission is missing.
				// A device reporting the same IMEI in both slots yields a single entry.
				String imei = telephony(context).getDeviceId(slot);
				if (imei != null && !imei.isEmpty() && !imeis.contains(imei)) {
					imeis.add(imei);
				}
			} catch (Exception e) {
			}
		}
		return imeis;
	}

	public static String getIMSI(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDevice(Context context) {
		return Build.MODEL;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 运营商类型：0 移动，1 联通，2 电信，-1 其他
	 */
	public static int getOperatorType(Context context) {
		// An empty or unlisted operator string matches none of the lists and gives -1. This
		// numbering starts at 0, unlike the operators field of MaxturePayInterface.
		String operator = telephony(context).getSimOperator();
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return 0;
		} else if ("46001".equals(operator) || "46006".equals(operator)) {
			return 1;
		} else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			return 2;
		}
		return -1;
	}

	public static boolean getIsSIMReady(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
