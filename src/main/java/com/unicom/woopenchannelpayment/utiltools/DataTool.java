/*
 * Keeps the payment SDK's key-value settings in one private SharedPreferences file, returning "",
 * 0 or 0L when a key is absent. It also collects a timed log of payment steps in a static buffer.
 * writeAllEndLog prints that buffer once and clears it.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * SDK的本地数据（SharedPreferences）与支付步骤日志
 */
public class DataTool {
	private static final String PREFS = "unicom_woopen_payment";
	private static final String TAG = "UnicomPayLog";
	public static long softStartTime = 0;
	private static final StringBuilder sPayLog = new StringBuilder();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getShareData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setShareData(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns, at the cost
		// of blocking the caller.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getIntShareData(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void setIntShareData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLongShareData(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void setLongShareData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static synchronized void writeStartLog(String step) {
		if (softStartTime == 0) {
			softStartTime = System.currentTimeMillis();
		}
		sPayLog.append(step).append('\n');
	}

	public static synchronized void writeEndLog(String step) {
		// Elapsed time counts from the first writeStartLog since the last reset: a start at 1000
		// and an end at 1250 give "step (250ms)". With no prior start it counts from 0.
		sPayLog.append(step).append(" (").append(System.currentTimeMillis() - softStartTime).append("ms)\n");
	}

	public static synchronized void writeAllEndLog() {
		Log.i(TAG, sPayLog.toString());
		sPayLog.setLength(0);
		softStartTime = 0;
	}
}
