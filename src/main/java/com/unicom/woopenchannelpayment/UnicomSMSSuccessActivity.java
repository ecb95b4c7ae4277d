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
	TextView messageView;
	Button closeButton, confirmButton, exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String costMoney = getIntent().getStringExtra("costMoney");
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		messageView = new TextView(this);
		messageView.setTextColor(Color.BLACK);
		messageView.setText(getString(ResourceTool.GetResourceId(this, "unicom_pay_success", "string")) + " "
				+ costMoney + getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
		rootLayout.addView(messageView);
		closeButton = addButton(rootLayout, "unicom_back");
		closeButton.setOnClickListener(new SuccessCloseListener(this));
		confirmButton = addButton(rootLayout, "unicom_confirm");
		confirmButton.setOnClickListener(new SuccessDismissListener(this));
		exitButton = addButton(rootLayout, "unicom_exit_payment");
		exitButton.setOnClickListener(new SuccessExitListener(this));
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
