/*
 * Reads the assets file pay_fixed.cfg once and keeps the launcher activity name and the fixed
 * billing class it names in a process-wide singleton. The getters return null until initEnv has
 * run. initEnv parses key=value lines and may start billing initialization in MaxturePaySDK when a
 * launcher is found. Without a lanucher line it takes the launcher from the string resource
 * g_class_name.
 */
package com.mellario.pay.maxture;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MaxturePayEnv {
	/**
	 * Only the Context passed on the first getInstance call is kept; contexts passed on later
	 * calls are ignored.
	 */
	private static MaxturePayEnv mPayEnv = null;
	private Context mContext = null;
	private static final String tag = "[MaxturePayActivity]";
	private String fixPayCls = null;
	private String lanucherActivity = null;
	/**
	 * Set after the first initEnv pass, even one that failed to read the file, so the file is
	 * parsed at most once per process.
	 */
	private boolean inited = false;

	private final static String Env_FLAGFILE = "pay_fixed.cfg";

	private MaxturePayEnv(Context context) {
		mContext = context;
	}

	public static synchronized MaxturePayEnv getInstance(Context context) {
		if (mPayEnv == null) {
			mPayEnv = new MaxturePayEnv(context);
		}
		return mPayEnv;
	}

	public String getPayCls() {
		return fixPayCls;
	}

	public String getLanucherActivity() {

		return lanucherActivity;
	}

	/**
	 * 读取 assets 中的 pay_fixed.cfg，获取启动 Activity 和固定计费类；
	 * 未配置启动 Activity 时，使用字符串资源 g_class_name
	 */
	public synchronized void initEnv() {
		if (!inited) {
			InputStream fis = null;
			try {
				fis = mContext.getAssets().open(Env_FLAGFILE);
				if (fis.available() > 0) {
					byte[] buf = new byte[fis.available()];
					fis.read(buf);
					String str = new String(buf);
					String[] arr = str.split("\n");
					for (String item : arr) {
						String str_item = item.trim();
						// Prefixes are matched after trimming, so the line "lanucher=Main" yields
						// "Main".
						if (str_item.startsWith("lanucher=")) {
							lanucherActivity = str_item.replace("lanucher=", "");
							Log.i(tag, "initEnv lanucherActivity -> " + lanucherActivity);
							if (!TextUtils.isEmpty(lanucherActivity)) {
								// Uses whatever fixPayCls holds at this moment, so the result
								// depends on whether the payclass= line came earlier in the file.
								MaxturePaySDK.initMaxturePay(mContext, fixPayCls);
							}
						} else if (str_item.startsWith("payclass=")) {
							fixPayCls = str_item.replace("payclass=", "");
							Log.i(tag, "initEnv fixPayCls -> " + fixPayCls);
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			// The fallback applies only when no lanucher line was read; an empty value read from
			// the file is kept as it is.
			if (lanucherActivity == null) {
				Resources res = mContext.getResources();
				int id = res.getIdentifier("g_class_name", "string", mContext.getPackageName());
				lanucherActivity = res.getString(id);
			}
			Log.i(tag, "lanucherActivity -> " + lanucherActivity);
			inited = true;
		}
	}

}
