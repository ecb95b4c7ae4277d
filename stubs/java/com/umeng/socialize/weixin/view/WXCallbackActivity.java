package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's WeChat callback activity (an outside service, not rebuilt): an empty screen.
 */
public class WXCallbackActivity extends Activity {
}
