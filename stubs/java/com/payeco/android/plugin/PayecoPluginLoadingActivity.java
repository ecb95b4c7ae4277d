package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Payeco bank card plug-in (billing service, not rebuilt). It reads the request
 * (upPay.Req) and broadcasts its answer (upPay.Rsp) to the action given in Broadcast: unpaid
 * (Status 01) unless a test's own call sets another status.
 */
public class PayecoPluginLoadingActivity extends Activity {
	private static String sStatus = "01";

	/** For tests only: the Status that the next payments answer. */
	public static void setStatus(String status) {
		sStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Payeco", "request " + getIntent().getStringExtra("upPay.Req"));
		Intent intent = new Intent(getIntent().getStringExtra("Broadcast"));
		intent.putExtra("upPay.Rsp", "{\"Status\":\"" + sStatus + "\"}");
		sendBroadcast(intent);
		finish();
	}
}
