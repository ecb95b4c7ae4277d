/*
 * Dialog helpers for the payment screens. One shows a non-cancelable progress dialog. The other
 * shows a prompt that, once acknowledged, finishes the activity with result code 1000, passing the
 * given code and message as the resultCode and resultStr extras.
 */
package com.unicom.woopenchannelpayment.utiltools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class UiFunctions {

	public static void startWaitDialog(String text, ProgressDialog progressDialog, Activity activity) {
		progressDialog.setMessage(text);
		progressDialog.setCancelable(false);
		// Showing a dialog on a finishing activity can fail with a window token error, so showing
		// is skipped.
		if (!activity.isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * 提示信息，确认后以失败结果结束支付界面
	 */
	public static void exitDialog(final Activity activity, final String message, final int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ResourceTool.GetResourceId(activity, "unicom_prompt", "string"));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(ResourceTool.GetResourceId(activity, "unicom_back", "string"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("resultCode", code);
						intent.putExtra("resultStr", message);
						activity.setResult(1000, intent);
						activity.finish();
					}
				});
		if (!activity.isFinishing()) {
			builder.show();
		}
	}
}
