/*
 * Singleton that POSTs a JSON body on a cached thread pool and delivers the parsed JSON response,
 * or onError, on the main thread. cancelAll bumps a generation counter, so callbacks from earlier
 * requests are dropped. The requests themselves still run to completion.
 */
package com.selmetix.qfsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.selmetix.qfsdk.common.Logger;
import com.unicom.woopenchannelpayment.utiltools.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 网络请求：在后台线程POST JSON，在主线程回调结果
 */
public class QFNetwork {
	private static QFNetwork sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Read by the main-thread callback and bumped by cancelAll. It is volatile so the posted check
	 * sees the latest value; for example, a request captured at 0 is dropped once cancelAll makes
	 * it 1.
	 */
	private volatile int mGeneration = 0;

	public interface Callback {
		void onSuccess(JSONObject response);

		void onError();
	}

	private QFNetwork() {
	}

	public static synchronized QFNetwork getInstance() {
		if (sInstance == null) {
			sInstance = new QFNetwork();
		}
		return sInstance;
	}

	public void performRequestAsync(final String url, final String body, final Callback callback) {
		final int generation = mGeneration;
		final Handler handler = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject response = null;
				try {
					// Any failure leaves response null and leads to onError. This includes an HTTP
					// error or a body that isn't a JSON object.
					response = new JSONObject(HttpUtil.post(url, "application/json; charset=utf-8", body));
				} catch (Exception e) {
					Logger.e("请求失败：" + url, e);
				}
				final JSONObject result = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// cancelAll之后发出的回调全部丢弃
						if (generation != mGeneration || callback == null) {
							return;
						}
						if (result != null) {
							callback.onSuccess(result);
						} else {
							callback.onError();
						}
					}
				});
			}
		});
	}

	/**
	 * 取消所有未完成请求的回调
	 */
	public void cancelAll() {
		mGeneration++;
	}
}
