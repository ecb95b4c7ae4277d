/*
 * Pay-button handler that chooses how to pay. With no network it posts an error and stops. It
 * falls back to the payment SMS unless a phone number is cached, that number is still within its
 * validity period, and the number is tied to the current IMSI. When all three hold, it builds a
 * signed request and starts the activity's dismissTask thread.
 */
package com.unicom.woopenchannelpayment;

import android.view.View;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;
import com.unicom.woopenchannelpayment.utiltools.UiFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay Button Click Listener Class
 */
final class PayButtonClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity;
	
	PayButtonClickListener(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		if(!PhoneBaseUtil.isConnectingToInternet(activity)){
			activity.postErrorMessage(activity.getString(ResourceTool.GetResourceId(activity, "unicom_nonet", "string")));
			return;
		}
		// keepPolling is cleared here, so later clicks return at the line above until other code
		// sets it true again.
		if (!activity.keepPolling) return;
		UnicomWoOpenPaymentMainActivity.setKeepPolling(activity, false);
		if(activity.isFinishing()||activity.progressDialog.isShowing()){
			return;
		}
		UiFunctions.startWaitDialog(activity.getResources().getString(ResourceTool.GetResourceId(activity, "unicom_waiting_pay", "string")), activity.progressDialog, activity);
		// An empty cached number means the phone number is unknown, so payment goes through the
		// SMS path.
		UnicomWoOpenPaymentMainActivity.phonenumber = DataTool.getShareData(activity, "phone_number");
		if("".equals(UnicomWoOpenPaymentMainActivity.phonenumber)){
			activity.sendPaySms();
			return;
		}
		// period_of_validity is stored in seconds. For example, 86400 becomes 86,400,000 ms, so a
		// payment recorded more than a day ago sends the SMS instead.
		long periodtime=DataTool.getIntShareData(activity, "period_of_validity")*1000L;
		long lastpaytime=DataTool.getLongShareData(activity, "last_pay_date");
		long currenttime=System.currentTimeMillis();
		if((currenttime-lastpaytime)>periodtime){
			activity.sendPaySms();
			return;
		}
		String imsi=DataTool.getShareData(activity, "imsi");
		String iscurrentimsi=PhoneBaseUtil.getSubscriberId(activity);
		// A cached IMSI that differs from the current subscriber ID means the SIM changed, so the
		// cached number is not reused.
		if(!imsi.equals(iscurrentimsi)){
			activity.sendPaySms();
			return;
		}
		//建立对应的Json数据
		activity.pendingJson = new JSONObject();
		try {
			String msg=DataTool.getUUID();
			activity.pendingJson.put("sdkVersion","1");
			activity.pendingJson.put("uuid",msg);
			// The signature input is the sdkVersion value followed by the uuid, the same two
			// values put into pendingJson, in that order.
			activity.pendingSignature=PurSecurityIF.getSignByChannel("1"+msg);
		} catch (JSONException e) {
			e.printStackTrace();
			activity.postErrorMessage(activity.getString(ResourceTool.GetResourceId(activity, "unicom_parameter_error", "string")));
			return;
		}
		new Thread(activity.dismissTask).start();
	}
}
