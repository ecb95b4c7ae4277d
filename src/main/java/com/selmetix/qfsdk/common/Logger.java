/*
 * Thin wrapper that sends SDK debug and error messages to logcat under the single tag QFSDK.
 */
package com.selmetix.qfsdk.common;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {
	private static final String TAG = "QFSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
