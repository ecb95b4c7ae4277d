/*
 * Receives WeChat callbacks, and the Umeng WXCallbackActivity base does all the handling.
 */
package com.selmetix.lybn.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
