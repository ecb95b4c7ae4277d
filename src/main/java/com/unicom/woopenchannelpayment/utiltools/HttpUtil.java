/*
 * Sends POST requests with HttpURLConnection. SendHttpPost form-encodes three fields and turns
 * every failure into an empty string. post returns the raw UTF-8 body and lets failures propagate.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向支付平台POST表单：channel、data（JSON）、signature；失败时返回空字符串
 */
public class HttpUtil {

	public static String SendHttpPost(String url, String channel, String data, String signature) {
		try {
			String body = "channel=" + URLEncoder.encode(channel, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8")
					+ "&signature=" + URLEncoder.encode(signature, "UTF-8");
			// An empty return can't be told apart from an empty response body.
			return post(url, "application/x-www-form-urlencoded", body);
		} catch (Exception e) {
			Log.e("HttpUtil", "channel " + channel + " failed", e);
			return "";
		}
	}

	/** POST请求，返回响应正文；失败时抛出异常 */
	public static String post(String url, String contentType, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// For HTTP statuses of 400 and above getInputStream throws, so error responses reach
		// callers as exceptions.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
