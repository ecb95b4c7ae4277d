/*
 * Runs the payment activity's message loop on the handler's thread. Worker tasks and receivers
 * post numbered messages. Cases 0, 1, 2 and 5 end the flow with success, failure, timeout or exit.
 * Cases 3, 8 and 9 pass the raw server response to the matching parse method. Cases 6 and 7 build
 * the signed status query and pay request, then start the next worker thread, and they return
 * before starting it if JSON building fails.
 */
package com.unicom.woopenchannelpayment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;
import com.unicom.woopenchannelpayment.utiltools.UiFunctions;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Handler Class
 */
final class PaymentMessageHandler extends Handler {
	private UnicomWoOpenPaymentMainActivity activity;
	
	PaymentMessageHandler(UnicomWoOpenPaymentMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			// Calendar.MONTH is zero-based, and the parts are joined without padding. For example,
			// March (MONTH 2) day 5 appends "25" to the year, while day 15 appends "215".
			Calendar cal=Calendar.getInstance();
			int currentyear=cal.get(Calendar.YEAR);
			int currentmonth=cal.get(Calendar.MONTH);
			int currentday=cal.get(Calendar.DAY_OF_MONTH);
			String currentymd=String.valueOf(currentyear)+String.valueOf(currentmonth)+currentday;
			String currentym=String.valueOf(currentyear)+String.valueOf(currentmonth);
			ResourceTool.setShareData(activity, "pay_day", currentymd);
			ResourceTool.setShareData(activity, "pay_month", currentym);
			int payedmonthmoney=ResourceTool.getIntShareData(activity, "payed_month_money");
			int payeddaymoney=ResourceTool.getIntShareData(activity, "payed_day_money");
			// money is parsed as a float, scaled by 100 and truncated to int. For example, "1.5"
			// adds 150 to both the monthly and daily totals.
			payedmonthmoney=(int)(payedmonthmoney+Float.valueOf(activity.money)*100);
			payeddaymoney=(int)(payeddaymoney+Float.valueOf(activity.money)*100);
			ResourceTool.setIntShareData(activity, "payed_month_money", payedmonthmoney);
			ResourceTool.setIntShareData(activity, "payed_day_money", payeddaymoney);
			
			Intent intent = new Intent(activity,UnicomSMSSuccessActivity.class);
			intent.putExtra("costMoney",activity.money);
			activity.startActivityForResult(intent,UnicomWoOpenPaymentMainActivity.SUCCESS_REQUESTCODE);
			break;
		case 1:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			Intent intent_error = new Intent(activity,UnicomSMSFaildActivity.class);
			// msg.obj carries the failure text. String.valueOf turns a null obj into the text
			// "null".
			intent_error.putExtra("resultDescription",String.valueOf(msg.obj));
			activity.startActivityForResult(intent_error,UnicomWoOpenPaymentMainActivity.FAILD_REQUESTCODE);
			break;
		case 2:
			if(activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			activity.postErrorMessage(activity.getString(ResourceTool.GetResourceId(activity, "unicom_sms_timeout", "string")));
			break;
		case 3:
			activity.parseCheckResponse(String.valueOf(msg.obj));
			break;
		case 4:
			activity.sendPaySms();
			break;
		case 5:
			// progressDialog is null-checked here before dismissing. The exit dialog then shows
			// msg.obj as its text and returns RESULT_FALSE.
			if(activity.progressDialog!=null&&activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			String exitMessage=String.valueOf(msg.obj);
			UiFunctions.exitDialog(activity, exitMessage, UnicomWoOpenPaymentMainActivity.RESULT_FALSE);
			break;
		case 9:
			activity.parsePayResultResponse(String.valueOf(msg.obj));
			break;
		case 8:
			activity.parsePayResponse(String.valueOf(msg.obj));
			break;
		case 6:
			//3003的次数记录
			activity.queryRetryCount++;
			//检测订购状态
			activity.pendingResponse = new JSONObject();
			try {
				activity.pendingResponse.put("sdkVersion","1");
				activity.pendingResponse.put("msg",activity.orderId);
				// The signature covers the sdkVersion value followed by orderId, the same values
				// placed in pendingResponse.
				activity.pendingData=PurSecurityIF.getSignByChannel("1"+activity.orderId);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.postErrorMessage(activity.getString(ResourceTool.GetResourceId(activity, "unicom_parameter_error", "string")));
				
				return;
			}
			// The thread starts only after pendingResponse and pendingData are both set. A JSON
			// error returns above, so no thread starts with half-built fields.
			new Thread(activity.timeoutTask).start();
			break;
		case 7:
			//建立对应的Json数据
			activity.payRequest = new JSONObject();
			try {
				activity.payRequest.put("sdkVersion","1");
				activity.payRequest.put("msg",activity.orderId);
				// Uses the static phonenumber that the pay button read from shared data.
				activity.payRequest.put("mobile",activity.phonenumber);
				activity.payRequest.put("imsi",PhoneBaseUtil.getSubscriberId(activity));
				activity.payRequest.put("imei",PhoneBaseUtil.getDeviceId(activity));
				activity.payRequest.put("appName",activity.appName);
				activity.payRequest.put("productName",activity.productName);
				activity.payRequest.put("price",activity.money);
				activity.payRequest.put("sdkPage","0");
				// The signature input joins the field values in the same order they go into
				// payRequest, ending with the sdkPage value "0". Adding or reordering a field must
				// be done in both places.
				activity.requestToken=PurSecurityIF.getSignByChannel("1"+activity.orderId+activity.phonenumber+PhoneBaseUtil.getSubscriberId(activity)+PhoneBaseUtil.getDeviceId(activity)+activity.appName+activity.productName+activity.money+"0");
			} catch (JSONException e) {
				e.printStackTrace();
				activity.postErrorMessage(activity.getString(ResourceTool.GetResourceId(activity, "unicom_parameter_error", "string")));
				return;
			}
			// retryTask starts only once payRequest and requestToken are complete. A JSON error
			// posts a parameter error and returns before this line.
			new Thread(activity.retryTask).start();
			break;
		}
	}
}
