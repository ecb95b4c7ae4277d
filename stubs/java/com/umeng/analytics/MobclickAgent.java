package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics (an outside service, not rebuilt): logs each event and page under
 * the tag MobclickAgent.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs, where Umeng's agent records events for sending to its servers.
	 */
	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + " " + label);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "pageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "pageEnd " + page);
	}
}
