package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (not rebuilt). The handle it makes logs and records the
 * registered app id and the requests sent; a request goes out only once an app id is registered.
 * Payment itself stays unpaid on the pay server.
 */
public class WXAPIFactory {
	public static String registeredAppId;
	public static PayReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String mAppId;

			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				mAppId = id;
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (mAppId == null || req == null) {
					return false;
				}
				Log.i("WXAPI", "sendReq prepayId=" + req.prepayId);
				lastRequest = req;
				return true;
			}
		};
	}
}
