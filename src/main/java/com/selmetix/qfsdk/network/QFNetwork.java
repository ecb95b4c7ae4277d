package com.selmetix.qfsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.selmetix.qfsdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 网络请求：在后台线程POST JSON，在主线程回调结果
 */
public class QFNetwork {
	private static QFNetwork sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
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
					response = new JSONObject(post(url, body));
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

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
