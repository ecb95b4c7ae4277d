/*
 * Resolves resource ids by name in the app's own package, returning 0 when a name is absent. The
 * shared-data calls forward to DataTool, so both classes read and write the same preferences file.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.content.Context;

/**
 * 按名称查找资源；共享数据与DataTool是同一个存储
 */
public class ResourceTool {
	/** 启动支付界面并等待结果的请求码 */
	public static final int SDK_DATA_REQ = 100;

	public static int GetResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getShareData(Context context, String key) {
		return DataTool.getShareData(context, key);
	}

	public static void setShareData(Context context, String key, String value) {
		DataTool.setShareData(context, key, value);
	}

	public static int getIntShareData(Context context, String key) {
		return DataTool.getIntShareData(context, key);
	}

	public static void setIntShareData(Context context, String key, int value) {
		DataTool.setIntShareData(context, key, value);
	}
}
