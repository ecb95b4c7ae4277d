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
 * 支付失败界面
 */
public class UnicomSMSFaildActivity extends Activity {
	TextView messageView;
	Button cancelButton, confirmButton, exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		messageView = new TextView(this);
		messageView.setTextColor(Color.BLACK);
		messageView.setText(getString(ResourceTool.GetResourceId(this, "unicom_pay_faild", "string")) + " "
				+ getIntent().getStringExtra("resultDescription"));
		rootLayout.addView(messageView);
		cancelButton = addButton(rootLayout, "unicom_cancel");
		cancelButton.setOnClickListener(new FailedCancelListener(this));
		confirmButton = addButton(rootLayout, "unicom_confirm");
		confirmButton.setOnClickListener(new FailedDismissListener(this));
		exitButton = addButton(rootLayout, "unicom_exit_payment");
		exitButton.setOnClickListener(new FailedExitListener(this));
		setContentView(rootLayout);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_payment_button", "drawable"));
		button.setText(ResourceTool.GetResourceId(this, text, "string"));
		layout.addView(button);
		return button;
	}
}
