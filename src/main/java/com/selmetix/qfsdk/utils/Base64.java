/*
 * Encodes without line breaks; decoding uses the MIME decoder, which skips characters outside the
 * alphabet.
 */
package com.selmetix.qfsdk.utils;

/**
 * 标准字母表的Base64编解码，解码时忽略换行
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
