package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.view.View;

import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

/**
 * Exit Button Click Listener Class
 */
final class ExitButtonClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	ExitButtonClickListener(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		intent.putExtra("resultCode",1);
		intent.putExtra("resultStr",activity.getResources().getString(ResourceTool.GetResourceId(activity, "unicom_no_payment_return", "string")));
		activity.setResult(1000,intent);
		activity.finish();
	}
}
