/*
 * Runs one carrier-billed payment screen. onCreate reads the order from the launching intent,
 * builds the confirmation layout in code, then checks network, SIM operator, amount and the stored
 * day and month totals before enabling the pay button. sendPaySms sends a padded, signed SMS and
 * starts a timeout thread, and sendPayRequest and the three parse methods report every outcome by
 * posting numbered messages to messageHandler instead of touching views. State is shared through
 * instance fields (order fields, the flags queryFinished, queryDone and keepPolling, the retry
 * counter), which helper tasks and receivers change through the static setters. Every exit returns
 * SUCCESS_REQUESTCODE as the result code, with the real outcome in the Intent's resultCode extra.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.DensityUtil;
import com.unicom.woopenchannelpayment.utiltools.HttpUtil;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Must be started with extras money, appName, company, product, payMessage and
 * developerServicePhone; payMessage must be present and hold three '#'-separated parts, or
 * onCreate stops at its first check.
 */
public class UnicomWoOpenPaymentMainActivity extends Activity {
	/**
	 * Endpoint used only by sendPayRequest, which posts payRequest here together with the 3002
	 * label and requestToken.
	 */
	static protected final String url = "http://203.0.113.10:11220/woPlatformPaySDKT/channelPayment.do";


	private LinearLayout rootLayout;
	
	private Button payButton;
	/**
	 * Request codes compared in onActivityResult to choose the outcome. Every exit path also
	 * passes SUCCESS_REQUESTCODE to setResult, so callers must read the resultCode extra rather
	 * than the activity result code.
	 */
	protected static final int TIMEOUT_REQUESTCODE = 3000;
	protected static final int FAILD_REQUESTCODE = 2000;
	protected static final int SUCCESS_REQUESTCODE = 1000;
	/**
	 * Values placed in the resultCode extra that is returned to the caller.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FALSE = 1;
	/**
	 * Values read from the result extra of a FAILD_REQUESTCODE reply, where EXIT is also the
	 * default when the extra is absent. PAY_AGAIN equals RESULT_FALSE numerically, but the two
	 * travel in different extras.
	 */
	public static final int PAY_AGAIN = 1;
	public static final int EXIT = 2;
	
	/**
	 * Assigned in whichever orientation branch onCreate runs. Both branches create the same set of
	 * views, so later code can use these fields without knowing the orientation.
	 */
	private TextView appNameView, companyView, productView, amountView, hintView, servicePhoneView, developerPhoneView;
	private EditText verifyCodeInput;
	
	/**
	 * Static, so the value outlives a single activity instance and is shared by every instance in
	 * the process; access_token below behaves the same way.
	 */
	static protected String phonenumber = "";
	
	public static final String S_CONTEXT = "DC";
	public static final String SMS_NUM = "10600000";
	/**
	 * Padded with leading spaces to three characters in buildSmsContent, so "1" becomes two spaces
	 * followed by 1.
	 */
	public static final String SDKVer = "1";
	public static String ERROR_STR = "";
	
	/**
	 * queryFinished and queryDone always change together, both in setSmsHandled and in sendPaySms.
	 * keepPolling is changed through setKeepPolling and set back to true when the user chooses to
	 * pay again.
	 */
	boolean queryFinished = false, keepPolling = true, queryDone;
	/**
	 * money stays the caller's string; quota checks parse it with Float.valueOf and scale it by
	 * 100. orderId and smsNumber come from payMessage, and responseSignature and responseData are
	 * overwritten by each parse.
	 */
	String responseSignature = "", responseData = "", money = "", appName = "", 
			productName = "", orderId = "", smsNumber = "", requestToken;
	private String company = "", payMessage = "", servicePhone = "", developerPhone = "";
	JSONObject pendingJson, payRequest, pendingResponse;
	/**
	 * Reset to 0 in sendPaySms. parsePayResultResponse only reads it and stops scheduling retries
	 * once it reaches 5.
	 */
	int queryRetryCount = 0;
	String pendingData, pendingSignature;
	static protected String access_token;
	
	/**
	 * Registered in sendPaySms and unregistered when the user pays again. The field is not cleared
	 * afterwards, so a repeated unregister can throw, which is why that call is wrapped in
	 * try/catch.
	 */
	ActivitySmsSendReceiver smsReceiver;
	private Bundle intentExtras;
	ProgressDialog progressDialog;
	
	/**
	 * Each task is built with this activity so it can reach the shared fields; like the handler,
	 * all three are created once per activity instance.
	 */
	Runnable dismissTask = new ActivityChannel3001Task(this);
	
	Runnable retryTask = new ActivityCheckTask(this);
	
	Runnable timeoutTask = new ActivityChannel3003Task(this);
	
	/**
	 * Message numbers posted in this class: 0 success, 1 failure with display text in obj, 4 check
	 * parse failure, 5 error text from postErrorMessage, 6 sent 2 s later while a result is
	 * pending, 7 check passed, 8 raw pay response in obj.
	 */
	Handler messageHandler = new PaymentMessageHandler(this);
	
	/**
	 * Builds the SMS body as fixed-width fields followed by the channel signature. With orderId
	 * "A123" and money "6" the body is "20", two spaces and "1", 46 spaces and "A123", IMSI and
	 * IMEI each right-aligned to 15, nine spaces and "6", then "0": 96 characters before the
	 * signature. Values longer than their width are not cut, so the body grows.
	 */
	final String buildSmsContent() {
		String sdkVersion = SDKVer;
		if (sdkVersion.length() < 3) {
			int i = 3 - sdkVersion.length();
			for (int k = 0; k < i; k++) {
				sdkVersion = " " + sdkVersion;
			}
		}
		// Padding is applied to a local copy, so the orderId field keeps its unpadded value for
		// other uses.
		String tempOrderId = orderId;
		if (tempOrderId.length() < 50) {
			int i = 50 - tempOrderId.length();
			for (int k = 0; k < i; k++) {
				tempOrderId = " " + tempOrderId;
			}
		}
		// Read again on every call. A value of 15 or more characters is left as is; one of 14
		// characters gets a single leading space.
		String IMSI = PhoneBaseUtil.getSubscriberId(this);
		if (IMSI.length() < 15) {
			int i = 15 - IMSI.length();
			for (int k = 0; k < i; k++) {
				IMSI = " " + IMSI;
			}
		}
		String IMEI = PhoneBaseUtil.getDeviceId(this);
		if (IMEI.length() < 15) {
			int i = 15 - IMEI.length();
			for (int k = 0; k < i; k++) {
				IMEI = " " + IMEI;
			}
		}

		// Width 10 for the amount string as passed in: "6" becomes nine spaces and 6, and "12.50"
		// becomes five spaces and 12.50.
		String paymentMoney = money;
		if(paymentMoney.length() < 10){
			int i = 10 - paymentMoney.length();
			for (int k = 0; k < i; k++) {
				paymentMoney = " " + paymentMoney;
			}
		}
		//订单号补足50位、IMSI和IMEI补足15位、金额补足10位，均在前面补空格
		String order = "20" + sdkVersion + "" + tempOrderId + "" + IMSI + ""
				+ IMEI + ""+paymentMoney+"" + "0";
		
		//去掉补位空格后连接各字段，计算签名
		String tempOrder = "20" + sdkVersion.trim() + "" + tempOrderId.trim() + "" + IMSI.trim() + ""
				+ IMEI.trim() + ""+paymentMoney.trim()+"" + "0";
		// The signature covers the trimmed fields, so the example above signs "201A123" followed
		// by IMSI, IMEI, "6" and "0". trim also strips spaces the caller left at either end of a
		// value, which the padded body keeps.
		String signature = PurSecurityIF.getSignByChannel(tempOrder);
		
		// The signature follows the trailing "0" directly, with no separator.
		return order + signature;
	}

	// Verifies the signed response and continues with message 7 on success
	void parseCheckResponse(String response) {
		// Expects an outer object whose data field is itself a JSON string holding resultCode and
		// resultDescription. A missing key throws JSONException, and a value that is not an object
		// throws ClassCastException.
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			JSONObject responseJson = (JSONObject) jsonParser.nextValue();
			String signature = responseJson.getString("signature");
			String data = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(data).nextValue();
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			// The check covers resultCode followed directly by resultDescription: "0000" and "ok"
			// are verified as "0000ok".
			if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription, signature)) {
				if ("0000".equals(resultCode)) {
					messageHandler.sendEmptyMessage(7);
				} else {
					// A verified code other than 0000 shows the server's own description to the
					// user.
					postErrorMessage(resultDescription);
				}
			} else {
				postErrorMessage(getString(ResourceTool.GetResourceId(this, "unicom_verification_sign_faild", "string")));
			}
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Blocks on the HTTP post, so it must run off the main thread, and payRequest and requestToken
	 * must be set first. The raw response goes to the handler as message 8 without any parsing
	 * here.
	 */
	void sendPayRequest() {
		DataTool.writeStartLog("1008 \u5f00\u59cb\u652f\u4ed8\u8bf7\u6c42");
		// payRequest is serialised at call time, so changes made to it before this call are
		// included.
		String response = HttpUtil.SendHttpPost(url, "3002", payRequest.toString(), requestToken);
		Message msg = new Message();
		msg.what = 8;
		msg.obj = response;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Parses the reply to sendPayRequest and keeps the signature and data strings in
	 * responseSignature and responseData, fields that parsePayResultResponse also overwrites. A
	 * verified 0000 posts message 0; every other outcome posts message 1 with display text.
	 */
	void parsePayResponse(String response) {
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			JSONObject responseJson = (JSONObject) jsonParser.nextValue();
			responseSignature = responseJson.getString("signature");
			responseData = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(responseData).nextValue();
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			// Same concatenation rule as parseCheckResponse: resultCode followed directly by
			// resultDescription.
			if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription, responseSignature)) {
				if (resultCode.equals("0000")) {
					DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u6210\u529f");
					DataTool.writeAllEndLog();
					messageHandler.sendEmptyMessage(0);
				} else {
					DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "\u9519\u8bef\u4ee3\u7801\uff1a" + resultCode + "," + resultDescription;
					messageHandler.sendMessage(msg);
				}
			} else {
				DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u9a8c\u7b7e\u5931\u8d25";
				messageHandler.sendMessage(msg);
			}
		} catch (JSONException | ClassCastException e) {
			DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1;
			msg.obj = getResources().getString(ResourceTool.GetResourceId(this, "unicom_check_device_net", "string"));
			messageHandler.sendMessage(msg);
		}
	}

	// Handles the payment result query; retries up to 5 times while the result is pending
	void parsePayResultResponse(String response) {
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			JSONObject responseJson = (JSONObject) jsonParser.nextValue();
			responseSignature = responseJson.getString("signature");
			responseData = responseJson.getString("data");
			JSONObject dataJson = (JSONObject) new JSONTokener(responseData).nextValue();
			// All six keys must be present. A missing one throws JSONException and falls into the
			// catch block, which also retries.
			String resultCode = dataJson.getString("resultCode");
			String resultDescription = dataJson.getString("resultDescription");
			String payResult = dataJson.getString("payResult");
			String payResultDesc = dataJson.getString("payResultDesc");
			String mobile = dataJson.getString("mobile");
			String validityTime = dataJson.getString("validityTime");
			// The signature covers the six values concatenated in this order with no separators.
			if (PurSecurityIF.getSignMd5Check(resultCode + resultDescription + payResult + payResultDesc + mobile
					+ validityTime, responseSignature)) {
				if (resultCode.equals("0000")) {
					// payResult "0" and "-1" both store mobile, the current IMSI, validityTime and
					// the current time as last_pay_date. Only the posted message differs: 0 for
					// success, 1 with payResultDesc for failure.
					if ("0".equals(payResult)) {
						DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u6210\u529f");
						DataTool.writeAllEndLog();
						DataTool.setShareData(this, "phone_number", mobile);
						DataTool.setShareData(this, "imsi", PhoneBaseUtil.getSubscriberId(this));
						DataTool.setIntShareData(this, "period_of_validity", Integer.valueOf(validityTime));
						DataTool.setLongShareData(this, "last_pay_date", System.currentTimeMillis());
						messageHandler.sendEmptyMessage(0);
					} else if ("-1".equals(payResult)) {
						DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25," + payResultDesc);
						DataTool.writeAllEndLog();
						DataTool.setShareData(this, "phone_number", mobile);
						DataTool.setShareData(this, "imsi", PhoneBaseUtil.getSubscriberId(this));
						DataTool.setIntShareData(this, "period_of_validity", Integer.valueOf(validityTime));
						DataTool.setLongShareData(this, "last_pay_date", System.currentTimeMillis());
						Message msg = new Message();
						msg.what = 1;
						msg.obj = payResultDesc;
						messageHandler.sendMessage(msg);
					} else if (queryRetryCount < 5) {
						messageHandler.sendEmptyMessageDelayed(6, 2000L);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\u5931\u8d25";
						messageHandler.sendMessage(msg);
					}
				} else {
					DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "\u9519\u8bef\u4ee3\u7801\uff1a" + resultCode + "," + resultDescription;
					messageHandler.sendMessage(msg);
				}
			} else {
				DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "\u652f\u4ed8\u5931\u8d25\uff0c\u9a8c\u7b7e\u5931\u8d25";
				messageHandler.sendMessage(msg);
			}
		} catch (JSONException | ClassCastException e) {
			DataTool.writeEndLog("1008 \u652f\u4ed8\u8bf7\u6c42\u5931\u8d25");
			e.printStackTrace();
			// Parse failures use the same retry budget as pending results, but their final message
			// is the connection text.
			if (queryRetryCount < 5) {
				messageHandler.sendEmptyMessageDelayed(6, 2000L);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Order matters here. The receiver is registered before sending so the sent broadcast has a
	 * listener, and the counter and flags are reset before the timeout thread starts so that
	 * thread sees an open wait.
	 */
	void sendPaySms() {
		queryRetryCount = 0;
		smsReceiver = new ActivitySmsSendReceiver(this);
		IntentFilter filter = new IntentFilter("lab.example.sms.send");
		filter.setPriority(1000);
		registerReceiver(smsReceiver, filter);
		// Both PendingIntents use request code 0 and no flags; they stay distinct because their
		// actions differ. Only the send action is registered, so this method sets up no receiver
		// for delivery reports.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("lab.example.sms.send"), 0);
		PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0, new Intent("lab.example.sms.delivery"), 0);
		// Sends to smsNumber, the second part of payMessage, with no service centre address. The
		// body is rebuilt on each call, so IMSI and IMEI are read fresh.
		SmsManager.getDefault().sendTextMessage(smsNumber, null, buildSmsContent(), sentIntent, deliveryIntent);
		queryFinished = false;
		queryDone = false;
		// The timeout task runs on its own thread and holds a reference to this activity.
		new Thread(new ActivityPayTimeoutTask(this)).start();
	}

	// Static entry points for the handler, tasks and listeners of this screen

	static void setKeepPolling(UnicomWoOpenPaymentMainActivity activity, boolean keepPolling) {
		// Static so helper classes can change the flag on a given activity instance.
		activity.keepPolling = keepPolling;
	}

	/** Settles the SMS wait: the send receiver and the timeout each act only while it is open */
	static void setSmsHandled(UnicomWoOpenPaymentMainActivity activity, boolean handled) {
		// Both flags always move together, so code may test either one.
		activity.queryFinished = handled;
		activity.queryDone = handled;
	}

	static void setQueryDone(UnicomWoOpenPaymentMainActivity activity, boolean done) {
		// Same effect as setSmsHandled: marking the query done also closes the SMS wait.
		setSmsHandled(activity, done);
	}

	/**
	 * Posts message 5 with the text in obj. onCreate uses it for setup failures, so it can be
	 * called before the pay button has a listener.
	 */
	final void postErrorMessage(String errorStr) {
		Message msg = new Message();
		msg.what = 5;
		msg.obj = errorStr;

		messageHandler.sendMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A success reply closes this screen with RESULT_SUCCESS and the success text.
		if (requestCode == SUCCESS_REQUESTCODE) {
			Intent intent = new Intent();
			intent.putExtra("resultCode", RESULT_SUCCESS);
			intent.putExtra("resultStr", getResources().getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_pay_success", "string")));
			setResult(SUCCESS_REQUESTCODE,intent);		
			finish();	
		} else if (requestCode == FAILD_REQUESTCODE) {
			// data must be non-null on this path; when the result extra is absent it defaults to
			// EXIT.
			int result = data.getIntExtra("result", EXIT);
			if (result == EXIT) {
				Intent intent = new Intent();
				intent.putExtra("resultCode", RESULT_FALSE);
				intent.putExtra("resultStr", getResources().getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_pay_faild", "string")));
				setResult(SUCCESS_REQUESTCODE,intent);		
				finish();
			} else {
				// Paying again drops the SMS receiver so that a new sendPaySms can register a
				// fresh one, then lets polling resume.
				if (smsReceiver != null) {
					try {
						unregisterReceiver(smsReceiver);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				keepPolling = true;
			}
		} else if (requestCode == TIMEOUT_REQUESTCODE) {
			// progressDialog is created near the end of onCreate, so this branch relies on
			// onCreate having passed all its checks.
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("resultCode", RESULT_FALSE);
			intent.putExtra("resultStr", getResources().getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_pay_faild", "string")));
			setResult(SUCCESS_REQUESTCODE,intent);		
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is called only after the layout is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getExtras returns null when the launching intent carries no extras, so the caller must
		// always supply them.
		intentExtras = getIntent().getExtras();
		money = intentExtras.getString("money");
		appName = intentExtras.getString("appName");
		company = intentExtras.getString("company");
		productName = intentExtras.getString("product");
		payMessage = intentExtras.getString("payMessage");
		// split drops trailing empty parts, so "A123#N#" yields two parts and fails this check,
		// while "A123##S" yields three parts with an empty smsNumber.
		String payMsg[] = payMessage.split("#");
		if (payMsg.length != 3) {
			postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_paymessage_error", "string")));
			// Returning here leaves no content view and no listeners; the only thing that follows
			// is the posted error message.
			return;
		}
		orderId = payMsg[0];
		smsNumber = payMsg[1];
		servicePhone = payMsg[2];
		developerPhone = intentExtras.getString("developerServicePhone");
		

		// A stored 0 is treated as unset, so a quota of 0 can never be kept: the next launch
		// replaces it with 5000, and the month quota with 20000. Quotas are compared against
		// amounts times 100, so 5000 allows a day total of 50.
		if (DataTool.getIntShareData(this, "day_quota") == 0) {
			DataTool.setIntShareData(this, "day_quota", 5000);
		}
		if (DataTool.getIntShareData(this, "month_quota") == 0) {
			DataTool.setIntShareData(this, "month_quota", 20000);
		}
		// Seeds the service number only when the stored value is the empty string.
		if ("".equals(DataTool.getShareData(this, "service_tel_chinaunicom"))) {
			DataTool.setShareData(this, "service_tel_chinaunicom", "4000000000");
		}
		// Orientation is read once at creation to choose one of the two layouts below.
		int currentOrientation = getResources().getConfiguration().orientation;
		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The landscape layout uses a white banner with the unicom_ltlogo_b drawable, a red rule
		// and a 17 sp title. Its back button uses ExitButtonClickListener, whereas portrait uses
		// CloseButtonClickListener.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			RelativeLayout topRelativeLayout = new RelativeLayout(this);
			topRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			topRelativeLayout.setBackgroundColor(Color.parseColor("#1c222d"));
			topRelativeLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
			ImageView backImageView = new ImageView(this);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16),DensityUtil.dipToPx(this, 30) );
			lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backImageView.setLayoutParams(lParams);
			backImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_back_button", "drawable"));
			backImageView.setOnClickListener(new ExitButtonClickListener(this));
			topRelativeLayout.addView(backImageView);
			
			LinearLayout titleLinearLayout = new LinearLayout(this);
			lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLinearLayout.setLayoutParams(lParams);
			titleLinearLayout.setGravity(Gravity.CENTER);
			
			
			ImageView unicomIcon = new ImageView(this);
			unicomIcon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50),DensityUtil.dipToPx(this, 35)));
			unicomIcon.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_icon", "drawable"));
			titleLinearLayout.addView(unicomIcon);
			TextView titleTextView = new TextView(this);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleTextView.setLayoutParams(params2);
			// The margin is set after params2 is attached and still takes effect, because the view
			// holds the same object and reads it at layout time.
			params2.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			titleTextView.setText(ResourceTool.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
			
			titleTextView.setTextColor(Color.WHITE);
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			titleLinearLayout.addView(titleTextView);
			
			topRelativeLayout.addView(titleLinearLayout);
			
			rootLayout.addView(topRelativeLayout);
			
			
			//Banner
			LinearLayout bannerLinearLayout = new LinearLayout(this);
			bannerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			bannerLinearLayout.setBackgroundColor(Color.WHITE);
			bannerLinearLayout.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			bannerLinearLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 10), 0, DensityUtil.dipToPx(this, 10));
			
			ImageView titleImageView = new ImageView(this);
			titleImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190), DensityUtil.dipToPx(this, 35)));
			titleImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_ltlogo_b", "drawable"));
			
			bannerLinearLayout.addView(titleImageView);
			
			rootLayout.addView(bannerLinearLayout);
			
			ImageView redLine = new ImageView(this);
			// The height of 5 is in raw pixels, not dp, so the rule is thinner on denser screens.
			redLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,5));
			redLine.setBackgroundColor(Color.RED);
			rootLayout.addView(redLine);
			
			ScrollView mainScrollView = new ScrollView(this);
			mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	
			LinearLayout infoLinearLayout = new LinearLayout(this);
			// FrameLayout params are used because the parent is a ScrollView, which is a
			// FrameLayout.
			infoLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			infoLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
			infoLinearLayout.setPadding(DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout linearLayout1 = new LinearLayout(this);
			linearLayout1.setLayoutParams(params1);
			linearLayout1.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_top", "drawable"));
			TextView textView1 = new TextView(this);
			textView1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView1.setText(ResourceTool.GetResourceId(this, "unicom_gamename_title", "string"));
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView1.setTextColor(Color.parseColor("#666666"));
			linearLayout1.addView(textView1);
			appNameView = new TextView(this);
			appNameView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			appNameView.setTextColor(Color.BLACK);
			appNameView.setGravity(Gravity.RIGHT);
			appNameView.setText(appName);
			linearLayout1.addView(appNameView);
			infoLinearLayout.addView(linearLayout1);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// A -2 pixel top margin pulls this row up over the previous one, so adjoining shape
			// backgrounds overlap by two pixels.
			params1.setMargins(0, -2, 0, 0);
			LinearLayout linearLayout2 = new LinearLayout(this);
			linearLayout2.setLayoutParams(params1);
			linearLayout2.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
			TextView textView2 = new TextView(this);
			textView2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView2.setText(ResourceTool.GetResourceId(this, "unicom_company_title", "string"));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView2.setTextColor(Color.parseColor("#666666"));
			linearLayout2.addView(textView2);
			companyView = new TextView(this);
			companyView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			companyView.setTextColor(Color.BLACK);
			companyView.setGravity(Gravity.RIGHT);
			companyView.setText(company);
			linearLayout2.addView(companyView);
			infoLinearLayout.addView(linearLayout2);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins(0, -2, 0, 0);
			LinearLayout linearLayout3 = new LinearLayout(this);
			linearLayout3.setLayoutParams(params1);
			linearLayout3.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
			TextView textView3 = new TextView(this);
			textView3.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView3.setText(ResourceTool.GetResourceId(this, "unicom_product_title", "string"));
			textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView3.setTextColor(Color.parseColor("#666666"));
			linearLayout3.addView(textView3);
			productView = new TextView(this);
			productView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			productView.setTextColor(Color.BLACK);
			productView.setGravity(Gravity.RIGHT);
			productView.setText(productName);
			linearLayout3.addView(productView);
			infoLinearLayout.addView(linearLayout3);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// params1, with its 10 dp top margin, is reused unchanged for the developer and
			// service rows below, so all three rows are spaced 10 dp apart.
			params1.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
			LinearLayout linearLayout4 = new LinearLayout(this);
			linearLayout4.setLayoutParams(params1);
			linearLayout4.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			linearLayout4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView imageView4 = new ImageView(this);
			imageView4.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			imageView4.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_money_icon", "drawable"));
			linearLayout4.addView(imageView4);
			TextView textView4 = new TextView(this);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			textView4.setLayoutParams(params3);
			textView4.setText(ResourceTool.GetResourceId(this, "unicom_paidamount_title", "string"));
			textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView4.setTextColor(Color.parseColor("#666666"));
			linearLayout4.addView(textView4);
			amountView = new TextView(this);
			amountView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			amountView.setTextColor(Color.parseColor("#ff6600"));
			amountView.setGravity(Gravity.RIGHT);
			// Shows the raw money string followed by the unicom_yuan text, for example "6" and
			// then that suffix.
			amountView.setText(money + getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
			linearLayout4.addView(amountView);
			infoLinearLayout.addView(linearLayout4);
			
			LinearLayout linearLayout5 = new LinearLayout(this);
			linearLayout5.setLayoutParams(params1);
			linearLayout5.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			linearLayout5.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView imageView5 = new ImageView(this);
			imageView5.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			imageView5.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
			linearLayout5.addView(imageView5);
			TextView textView5 = new TextView(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			textView5.setLayoutParams(params3);
			textView5.setText(ResourceTool.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
			textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView5.setTextColor(Color.parseColor("#666666"));
			linearLayout5.addView(textView5);
			developerPhoneView = new TextView(this);
			developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			developerPhoneView.setTextColor(Color.BLACK);
			developerPhoneView.setGravity(Gravity.RIGHT);
			developerPhoneView.setText(developerPhone);
			linearLayout5.addView(developerPhoneView);
			infoLinearLayout.addView(linearLayout5);
			
			
			LinearLayout serviceLinearLayout = new LinearLayout(this);
			serviceLinearLayout.setLayoutParams(params1);
			serviceLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			serviceLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView serviceImageView = new ImageView(this);
			serviceImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			serviceImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
			serviceLinearLayout.addView(serviceImageView);
			TextView serviceTxtView = new TextView(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			serviceTxtView.setLayoutParams(params3);
			serviceTxtView.setText(ResourceTool.GetResourceId(this, "unicom_service_phonenum", "string"));
			serviceTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			serviceTxtView.setTextColor(Color.parseColor("#666666"));
			serviceLinearLayout.addView(serviceTxtView);
			servicePhoneView = new TextView(this);
			servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			servicePhoneView.setTextColor(Color.BLACK);
			servicePhoneView.setGravity(Gravity.RIGHT);
			servicePhoneView.setText(servicePhone);
			
			serviceLinearLayout.addView(servicePhoneView);
			infoLinearLayout.addView(serviceLinearLayout);
			
			LinearLayout hintLinearLayout = new LinearLayout(this);
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
			hintLinearLayout.setLayoutParams(params1);
			hintLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			hintLinearLayout.setOrientation(LinearLayout.VERTICAL);
			// The hint box, the tips text and the code input all start GONE; nothing in this class
			// makes them visible.
			hintLinearLayout.setVisibility(View.GONE);
			hintView = new TextView(this);
			hintView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			hintView.setTextColor(Color.parseColor("#666666"));
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			hintLinearLayout.addView(hintView);
			
			LinearLayout verifyLinearLayout = new LinearLayout(this);
			verifyLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyLinearLayout.setVisibility(View.GONE);
			TextView verifyTipsView = new TextView(this);
			verifyTipsView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyTipsView.setText(ResourceTool.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));
			verifyTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			verifyTipsView.setTextColor(Color.parseColor("#666666"));
			verifyTipsView.setVisibility(View.GONE);
			verifyLinearLayout.addView(verifyTipsView);

			// verifyCodeInput gets its NumericKeyListener only after all of onCreate's checks
			// pass.
			verifyCodeInput = new EditText(this);
			verifyCodeInput.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyCodeInput.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			verifyCodeInput.setVisibility(View.GONE);
			verifyLinearLayout.addView(verifyCodeInput);
			hintLinearLayout.addView(verifyLinearLayout);
	
			infoLinearLayout.addView(hintLinearLayout);
			
			// payButton likewise gets its click listener only at the end of onCreate, so any early
			// return leaves it without one.
			payButton = new Button(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 50));
			params3.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);

			payButton.setLayoutParams(params3);
			payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_payment_button", "drawable"));
			payButton.setText(ResourceTool.GetResourceId(this, "unicom_confirm_purchase", "string"));
			payButton.setTextColor(Color.WHITE);
			payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			infoLinearLayout.addView(payButton);
			
			
			mainScrollView.addView(infoLinearLayout);
			
			rootLayout.addView(mainScrollView);
			
		}
		else{
			// The portrait layout mirrors the landscape one except for the back listener, a 20 sp
			// title, and a 105 dp drawable banner with the unicom_ltlogo_w logo and no red rule.
			RelativeLayout topRelativeLayout = new RelativeLayout(this);
			topRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			topRelativeLayout.setBackgroundColor(Color.parseColor("#1c222d"));
			topRelativeLayout.setPadding(DensityUtil.dipToPx(this, 20), DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
			ImageView backImageView = new ImageView(this);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16),DensityUtil.dipToPx(this, 30) );
			lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backImageView.setLayoutParams(lParams);
			backImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_back_button", "drawable"));
			backImageView.setOnClickListener(new CloseButtonClickListener(this));
			topRelativeLayout.addView(backImageView);
			
			LinearLayout titleLinearLayout = new LinearLayout(this);
			lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleLinearLayout.setLayoutParams(lParams);
			titleLinearLayout.setGravity(Gravity.CENTER);
			
			
			ImageView unicomIcon = new ImageView(this);
			unicomIcon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50),DensityUtil.dipToPx(this, 35)));
			unicomIcon.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_icon", "drawable"));
			titleLinearLayout.addView(unicomIcon);
			TextView titleTextView = new TextView(this);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleTextView.setLayoutParams(params2);
			params2.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			titleTextView.setText(ResourceTool.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
			
			titleTextView.setTextColor(Color.WHITE);
			
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			titleLinearLayout.addView(titleTextView);
			
			topRelativeLayout.addView(titleLinearLayout);
			
			rootLayout.addView(topRelativeLayout);
			
			
			//Banner
			LinearLayout bannerLinearLayout = new LinearLayout(this);
			// The fixed banner height comes from the drawable background, unlike landscape, where
			// the banner wraps its logo.
			bannerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(this, 105)));
			bannerLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_banner", "drawable"));
			bannerLinearLayout.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			bannerLinearLayout.setPadding(DensityUtil.dipToPx(this, 20), 0, 0, DensityUtil.dipToPx(this, 20));
			
			ImageView titleImageView = new ImageView(this);
			titleImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190), DensityUtil.dipToPx(this, 35)));
			titleImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_ltlogo_w", "drawable"));
			
			bannerLinearLayout.addView(titleImageView);
			
			rootLayout.addView(bannerLinearLayout);
			
	
			ScrollView mainScrollView = new ScrollView(this);
			mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	
			LinearLayout infoLinearLayout = new LinearLayout(this);
			infoLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			infoLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			infoLinearLayout.setOrientation(LinearLayout.VERTICAL);
			infoLinearLayout.setPadding(DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 10), DensityUtil.dipToPx(this, 5));
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout linearLayout1 = new LinearLayout(this);
			linearLayout1.setLayoutParams(params1);
			linearLayout1.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_top", "drawable"));
			TextView textView1 = new TextView(this);
			textView1.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView1.setText(ResourceTool.GetResourceId(this, "unicom_gamename_title", "string"));
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView1.setTextColor(Color.parseColor("#666666"));
			linearLayout1.addView(textView1);
			appNameView = new TextView(this);
			appNameView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			appNameView.setTextColor(Color.BLACK);
			appNameView.setGravity(Gravity.RIGHT);
			appNameView.setText(appName);
			linearLayout1.addView(appNameView);
			infoLinearLayout.addView(linearLayout1);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Same two-pixel overlap as in the landscape branch.
			params1.setMargins(0, -2, 0, 0);
			LinearLayout linearLayout2 = new LinearLayout(this);
			linearLayout2.setLayoutParams(params1);
			linearLayout2.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
			TextView textView2 = new TextView(this);
			textView2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView2.setText(ResourceTool.GetResourceId(this, "unicom_company_title", "string"));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView2.setTextColor(Color.parseColor("#666666"));
			linearLayout2.addView(textView2);
			companyView = new TextView(this);
			companyView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			companyView.setTextColor(Color.BLACK);
			companyView.setGravity(Gravity.RIGHT);
			companyView.setText(company);
			linearLayout2.addView(companyView);
			infoLinearLayout.addView(linearLayout2);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins(0, -2, 0, 0);
			LinearLayout linearLayout3 = new LinearLayout(this);
			linearLayout3.setLayoutParams(params1);
			linearLayout3.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape_center", "drawable"));
			TextView textView3 = new TextView(this);
			textView3.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView3.setText(ResourceTool.GetResourceId(this, "unicom_product_title", "string"));
			textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView3.setTextColor(Color.parseColor("#666666"));
			linearLayout3.addView(textView3);
			productView = new TextView(this);
			productView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			productView.setTextColor(Color.BLACK);
			productView.setGravity(Gravity.RIGHT);
			productView.setText(productName);
			linearLayout3.addView(productView);
			infoLinearLayout.addView(linearLayout3);
			
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params1.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
			LinearLayout linearLayout4 = new LinearLayout(this);
			linearLayout4.setLayoutParams(params1);
			linearLayout4.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			linearLayout4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView imageView4 = new ImageView(this);
			imageView4.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			imageView4.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_money_icon", "drawable"));
			linearLayout4.addView(imageView4);
			TextView textView4 = new TextView(this);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			textView4.setLayoutParams(params3);
			textView4.setText(ResourceTool.GetResourceId(this, "unicom_paidamount_title", "string"));
			textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView4.setTextColor(Color.parseColor("#666666"));
			linearLayout4.addView(textView4);
			amountView = new TextView(this);
			amountView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			amountView.setTextColor(Color.parseColor("#ff6600"));
			amountView.setGravity(Gravity.RIGHT);
			amountView.setText(money + getString(ResourceTool.GetResourceId(this, "unicom_yuan", "string")));
			linearLayout4.addView(amountView);
			infoLinearLayout.addView(linearLayout4);
			
			LinearLayout linearLayout5 = new LinearLayout(this);
			linearLayout5.setLayoutParams(params1);
			linearLayout5.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			linearLayout5.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView imageView5 = new ImageView(this);
			imageView5.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			imageView5.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
			linearLayout5.addView(imageView5);
			TextView textView5 = new TextView(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			textView5.setLayoutParams(params3);
			textView5.setText(ResourceTool.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
			textView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			textView5.setTextColor(Color.parseColor("#666666"));
			linearLayout5.addView(textView5);
			developerPhoneView = new TextView(this);
			developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			developerPhoneView.setTextColor(Color.BLACK);
			developerPhoneView.setGravity(Gravity.RIGHT);
			developerPhoneView.setText(developerPhone);
			linearLayout5.addView(developerPhoneView);
			infoLinearLayout.addView(linearLayout5);
			
			
			LinearLayout serviceLinearLayout = new LinearLayout(this);
			serviceLinearLayout.setLayoutParams(params1);
			serviceLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			serviceLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView serviceImageView = new ImageView(this);
			serviceImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15), DensityUtil.dipToPx(this, 15)));
			serviceImageView.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_phone_icon", "drawable"));
			serviceLinearLayout.addView(serviceImageView);
			TextView serviceTxtView = new TextView(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins(DensityUtil.dipToPx(this, 5), 0, 0, 0);
			serviceTxtView.setLayoutParams(params3);
			serviceTxtView.setText(ResourceTool.GetResourceId(this, "unicom_service_phonenum", "string"));
			serviceTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			serviceTxtView.setTextColor(Color.parseColor("#666666"));
			serviceLinearLayout.addView(serviceTxtView);
			servicePhoneView = new TextView(this);
			servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			servicePhoneView.setTextColor(Color.BLACK);
			servicePhoneView.setGravity(Gravity.RIGHT);
			servicePhoneView.setText(servicePhone);
			
			serviceLinearLayout.addView(servicePhoneView);
			infoLinearLayout.addView(serviceLinearLayout);
			
			LinearLayout hintLinearLayout = new LinearLayout(this);
			params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
			hintLinearLayout.setLayoutParams(params1);
			hintLinearLayout.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			hintLinearLayout.setOrientation(LinearLayout.VERTICAL);
			hintLinearLayout.setVisibility(View.GONE);
			hintView = new TextView(this);
			hintView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			hintView.setTextColor(Color.parseColor("#666666"));
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			hintLinearLayout.addView(hintView);
			
			LinearLayout verifyLinearLayout = new LinearLayout(this);
			verifyLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyLinearLayout.setVisibility(View.GONE);
			TextView verifyTipsView = new TextView(this);
			verifyTipsView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyTipsView.setText(ResourceTool.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));
			verifyTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			verifyTipsView.setTextColor(Color.parseColor("#666666"));
			verifyTipsView.setVisibility(View.GONE);
			verifyLinearLayout.addView(verifyTipsView);

			verifyCodeInput = new EditText(this);
			verifyCodeInput.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT));
			verifyCodeInput.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_shape", "drawable"));
			verifyCodeInput.setVisibility(View.GONE);
			verifyLinearLayout.addView(verifyCodeInput);
			hintLinearLayout.addView(verifyLinearLayout);
	
			infoLinearLayout.addView(hintLinearLayout);
			
			payButton = new Button(this);
			params3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 50));
			params3.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);

			payButton.setLayoutParams(params3);
			payButton.setBackgroundResource(ResourceTool.GetResourceId(this, "unicom_payment_button", "drawable"));
			payButton.setText(ResourceTool.GetResourceId(this, "unicom_confirm_purchase", "string"));
			payButton.setTextColor(Color.WHITE);
			payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			infoLinearLayout.addView(payButton);
			
			
			mainScrollView.addView(infoLinearLayout);
			
			rootLayout.addView(mainScrollView);
			
		}
		// The view is set before the checks below, so their errors appear over a finished screen,
		// unlike the payMessage error.
		setContentView(rootLayout);
		DataTool.softStartTime = 0;
		// The checks run in this order and each stops at its first failure: network, SIM operator,
		// amount parsing and the cap of 50, then the month and day totals.
		if (!PhoneBaseUtil.isConnectingToInternet(this)) {
			postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_nonet", "string")));
			return;
		}
		// getSimOperator returns the SIM's operator code. Only the two listed codes pass; null or
		// an empty string fails.
		String simType = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (((simType == null) || ((!("46001".equals(simType))) && (!("46006".equals(simType)))))) {
			postErrorMessage(getString(ResourceTool.GetResourceId(this, "unicom_wrong_payment_number", "string")));
			return;
		}
		try {
			// Amounts above 50 are refused with the over_day_quota text, while 50 itself passes. A
			// non-numeric value such as "6a" gets the money_error text instead.
			float cur_money = Float.valueOf(money);
			if (cur_money > 50) {
				postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_over_day_quota", "string")));
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_money_error", "string")));
			return;
		}
		verifyCodeInput.setKeyListener(new NumericKeyListener(this));
		payButton.setOnClickListener(new PayButtonClickListener(this));
		// Created only when every earlier check has passed; the timeout branch of onActivityResult
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		// The month key is the year digits followed by Calendar.MONTH, which counts from 0. The
		// day key appends the day of the month. Neither key uses separators.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		String current_month =  String.valueOf(year) + String.valueOf(month);
		String current_date =  String.valueOf(current_month) + String.valueOf(day);
		
		// pay_month and pay_day are only read here. When the stored month differs, both running
		// totals are zeroed without being read.
		String last_pay_month = ResourceTool.getShareData(this, "pay_month");
		if (last_pay_month.equals(current_month)) {
			int money_sum = ResourceTool.getIntShareData(this, "payed_month_money");
			
			int money_quota = ResourceTool.getIntShareData(this, "month_quota");
			
			// Totals are kept in hundredths: money "6" adds 600. With payed_month_money at 19500
			// and month_quota at 20000, the sum 20100 is refused, while 19400 gives exactly 20000
			// and passes.
			if (((int)(money_sum + Float.valueOf(money)*100)) > money_quota) {
				postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_over_month_quota", "string")));
				return;
			}
			
			String last_pay_day = ResourceTool.getShareData(this, "pay_day");
			
			// The day total is checked only when the stored day matches today's key.
			if (last_pay_day.equals(current_date)) {
				money_sum = ResourceTool.getIntShareData(this, "payed_day_money");
				money_quota = ResourceTool.getIntShareData(this, "day_quota");
				
				if (((int)(money_sum + Float.valueOf(money)*100)) > money_quota) {
					postErrorMessage(getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_over_day_quota", "string")));
					return;
				}
			} else {
				// A new day within the same month restarts the day total without checking it.
				ResourceTool.setIntShareData(this, "payed_day_money", 0);
			}	

		} else {
			// A new month resets both totals, so no quota check runs for this launch.
			ResourceTool.setIntShareData(this, "payed_month_money", 0);
			ResourceTool.setIntShareData(this, "payed_day_money", 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes the screen with RESULT_FALSE and the no_payment_return text, and returns
		// true so the system does not also handle the key. Other keys fall through to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("resultCode", RESULT_FALSE);
			intent.putExtra("resultStr", getResources().getString(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_no_payment_return", "string")));
			setResult(SUCCESS_REQUESTCODE,intent);				
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Asks the user to try again or go back, through PhoneNumberDialogListener and
	 * NoPaymentReturnDialogListener respectively.
	 */
	public void showHttpAgainDialog() {
		AlertDialog.Builder httpAgainDialog = new AlertDialog.Builder(UnicomWoOpenPaymentMainActivity.this);
		httpAgainDialog.setTitle(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_prompt", "string"));
		httpAgainDialog.setMessage(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_netagain", "string"));
		httpAgainDialog.setPositiveButton(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_again", "string"), new PhoneNumberDialogListener(this));
		httpAgainDialog.setNegativeButton(ResourceTool.GetResourceId(UnicomWoOpenPaymentMainActivity.this, "unicom_back", "string"),new NoPaymentReturnDialogListener(this));
		AlertDialog ad = httpAgainDialog.create();
		// The dialog ignores outside touches and the back key, so it closes only through one of
		// its two buttons.
		ad.setCanceledOnTouchOutside(false);
		ad.setCancelable(false);

		// Skipped while the activity is finishing, because showing a dialog on a window that is
		// going away can throw.
		if(!isFinishing()){
			ad.show();
		}

	}
}
