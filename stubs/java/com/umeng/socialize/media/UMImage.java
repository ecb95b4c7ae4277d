package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng share's image: keeps the image URL.
 */
public class UMImage {
	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
