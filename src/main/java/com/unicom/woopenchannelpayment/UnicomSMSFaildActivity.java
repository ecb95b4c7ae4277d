/*
 * Failure screen showing the failure text plus the resultDescription extra. It has cancel, confirm
 * and exit buttons, each wired to its own listener.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * 支付失败界面
 */
public class UnicomSMSFaildActivity extends Activity {
	Button cancelButton, confirmButton, exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede buildScreen, which calls setContentView; requesting a window feature
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing resultDescription extra is null and shows as the text "null".
		LinearLayout rootLayout = UnicomSMSSuccessActivity.buildScreen(this,
				getString(ResourceTool.GetResourceId(this, "unicom_pay_faild", "string")) + " "
						+ getIntent().getStringExtra("resultDescription"));
		cancelButton = UnicomSMSSuccessActivity.addButton(rootLayout, "unicom_cancel");
		cancelButton.setOnClickListener(new FailedCancelListener(this));
		confirmButton = UnicomSMSSuccessActivity.addButton(rootLayout, "unicom_confirm");
		confirmButton.setOnClickListener(new FailedDismissListener(this));
		exitButton = UnicomSMSSuccessActivity.addButton(rootLayout, "unicom_exit_payment");
		exitButton.setOnClickListener(new FailedExitListener(this));
	}
}
