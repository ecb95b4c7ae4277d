/*
 * Dialog whose content comes from a layout id and whose window size is given in dp, scaled by
 * density and truncated: 300dp at density 1.5 becomes 450px.
 */
package com.selmetix.qfsdk.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以指定布局和大小（dp）显示的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = context.getResources().getDisplayMetrics().density;
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		window.setAttributes(params);
	}
}
