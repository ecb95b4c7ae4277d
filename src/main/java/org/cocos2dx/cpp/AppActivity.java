/*
 * Game entry activity that loads the native game library when the class loads. onCreate then sets
 * up MyJniHelper and QFSDK with the app id and key from manifest meta-data and whether the screen
 * is portrait. onDestroy disposes QFSDK before the activity is torn down.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selmetix.qfsdk.QFSDK;

/**
 * 游戏启动Activity：加载游戏原生库，初始化JNI帮助类和QF支付SDK
 */
public class AppActivity extends Activity {

	static {
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyJniHelper.init(this, this);
		QFSDK.init(this, "-1", getApplicationMetaDataValue(this, "QF_APP_ID"),
				getApplicationMetaDataValue(this, "QF_APP_KEY"),
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		QFSDK.dispose();
		super.onDestroy();
	}

	/**
	 * 读取AndroidManifest中application的meta-data，不存在时返回null
	 */
	public static String getApplicationMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(name);
			// String.valueOf covers values the manifest stores as numbers: an integer meta-data
			// value 123 comes back as "123".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
