/*
 * Success screen showing the paid amount from the costMoney extra, with back, confirm and exit
 * buttons. Its static buildScreen and addButton also build the failure screen, so layout changes
 * affect both.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * 支付成功界面
 */
public class UnicomSMSSuccessActivity extends Activity {
	Button closeButton, confirmButton, exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before buildScreen sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout rootLayout = buildScreen(this, getString(ResourceTool.GetResourceId(this, "unicom_pay_success", "string"))
				+ " " + getIntent().getStringExtra("costMoney") + getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
		closeButton = addButton(rootLayout, "unicom_back");
		closeButton.setOnClickListener(new SuccessCloseListener(this));
		confirmButton = addButton(rootLayout, "unicom_confirm");
		confirmButton.setOnClickListener(new SuccessDismissListener(this));
		exitButton = addButton(rootLayout, "unicom_exit_payment");
		exitButton.setOnClickListener(new SuccessExitListener(this));
	}

	/** 结果界面：一行提示，按钮依次添加在下面 */
	static LinearLayout buildScreen(Activity activity, String message) {
		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		TextView messageView = new TextView(activity);
		messageView.setTextColor(Color.BLACK);
		messageView.setText(message);
		rootLayout.addView(messageView);
		activity.setContentView(rootLayout);
		return rootLayout;
	}

	static Button addButton(LinearLayout layout, String text) {
		Button button = new Button(layout.getContext());
		button.setBackgroundResource(ResourceTool.GetResourceId(layout.getContext(), "unicom_payment_button", "drawable"));
		// Resources are looked up by name at runtime. An unknown name gives id 0, and setText(0)
		// then throws Resources.NotFoundException.
		button.setText(ResourceTool.GetResourceId(layout.getContext(), text, "string"));
		layout.addView(button);
		return button;
	}
}
