/*
 * Shows one modal loading dialog, kept in the fragment manager under a fixed tag. Callers get it
 * from make, which reuses a fragment already under that tag. They then call show, which queues
 * removal of the tagged fragment before adding this one. The static dismiss removes it. Commits
 * allow state loss, so they still go through after the activity has saved its state.
 */
package com.selmetix.qfsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingView extends DialogFragment {
	private final static String VIEW_TAG = "LOADING_DIALOG";
	private static Context scontext;

	/**
	 * The fragment found under the tag is cast, so that tag must only ever hold a LoadingView. A
	 * reused fragment keeps its style and the context stored earlier.
	 */
	public static LoadingView make(Context context, FragmentManager fm) {
		Fragment fragment = fm.findFragmentByTag(VIEW_TAG);
		if (fragment == null) {
			final LoadingView theFragment = new LoadingView();
			fragment = theFragment;
			// The application context is static and set only when a new fragment is made, so no
			// activity is held. onCreateView uses it to find the layout.
			scontext = context.getApplicationContext();
			theFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		}
		return (LoadingView) fragment;
	}

	/**
	 * Does nothing if no fragment has the tag. Errors are logged rather than thrown.
	 */
	public static void dismiss(FragmentManager fm) {
		try {
			Fragment fragment = fm.findFragmentByTag(VIEW_TAG);
			if (fragment == null) {
				return;
			}
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e(VIEW_TAG, e.getMessage());
		}
	}

	public void show(FragmentManager fm) {
		dismiss(fm);
		show(fm, VIEW_TAG);
	}

	private OnCancelListener mCancelListener;

	public static interface OnCancelListener {
		public void onCancel();
	}

	/**
	 * Makes the dialog cancelable, so the back key cancels it and onCancel then calls the
	 * listener.
	 */
	public void setOnCancelListener(OnCancelListener listener) {
		setCancelable(true);
		mCancelListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mCancelListener != null) {
			mCancelListener.onCancel();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A touch outside the dialog never cancels it, so such a touch never reaches the listener.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// If the transaction throws, the exception is dropped and nothing is reported.
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a stored context getResId finds the layout through the activity.
		return inflater.inflate(getResId("layout", "qf_loading", scontext), null);
	}

	/**
	 * Uses the package of the stored context when there is one, and otherwise the package of the
	 * hosting activity.
	 */
	private int getResId(String type, String name, Context context) {
		if (context != null) {
			return getResources().getIdentifier(name, type, context.getPackageName());
		} else {
			return getResources().getIdentifier(name, type, this.getActivity().getPackageName());
		}
	}
}
