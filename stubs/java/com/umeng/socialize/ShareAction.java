package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng share (an outside service, not rebuilt): share() logs what is shared under the
 * tag ShareAction and reports onResult(platform) to the callback.
 */
public class ShareAction {
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;
	private String mText, mTitle, mTargetUrl;
	private UMImage mImage;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		mTitle = title;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		mTargetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		mImage = image;
		return this;
	}

	/**
	 * Reports success at once on the calling thread, never onError or onCancel, unlike Umeng,
	 * which opens the platform and reports its outcome later.
	 */
	public void share() {
		Log.i("ShareAction", mPlatform + "|" + mTitle + "|" + mText + "|" + mTargetUrl + "|"
				+ (mImage == null ? null : mImage.url));
		if (mListener != null) {
			mListener.onResult(mPlatform);
		}
	}
}
