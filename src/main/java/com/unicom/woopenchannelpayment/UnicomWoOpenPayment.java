/*
 * Starts a carrier-billed payment. pay() checks the arguments, the SIM operator, a per-payment cap
 * and the day and month spending quotas. It then picks SMS billing, or a signed network request
 * run by signRunnable when a saved phone number is still valid for the current IMSI. Request data,
 * signatures, flags and the retry counter all live in static fields shared with PaymentHandler and
 * the worker tasks, so each pay() call replaces the values set by an earlier one. Early argument
 * errors reach the listener directly; later outcomes arrive through the handler.
 */
package com.unicom.woopenchannelpayment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomWoOpenPayment {
	/**
	 * Receives the result of the current payment and is replaced by each pay() call.
	 */
	static UnicomWoOpenPaymentListener listener;

	static Activity activity;

	/**
	 * Raw "msgCode#destNumber#..." argument, split in pay().
	 */
	private static String payMessage = "";
	/**
	 * Started only on the network path, after requestJson and requestSignature are set.
	 */
	private static Runnable signRunnable = new Channel3001Task();
	private static String destNumber = "";

	static Runnable orderRunnable = new Channel3002Task();
	static Runnable queryRunnable = new Channel3003Task();
	/**
	 * First part of payMessage; it is sent in the SMS, the order and the query.
	 */
	static String msgCode = "";

	/**
	 * Kept as the caller's text and parsed with Float.valueOf wherever an amount in hundredths is
	 * needed.
	 */
	static String price = "";
	static String productName;
	static String appName = "";
	/**
	 * Loaded from stored phone_number in pay(); an empty value means no saved number.
	 */
	static String mobile = "";

	static JSONObject requestJson;
	static String requestSignature;
	static JSONObject orderJson;
	static String orderSignature;
	static JSONObject queryJson;
	static String querySignature;
	
	static boolean sendSucceeded = false;
	static boolean deliverySucceeded = false;

	static String signature = "";
	static String data = "";

	/**
	 * Counted up by PaymentHandler on each query and compared against 5 there.
	 */
	static int retryCount = 0;
	// handler 消息处理静态常量
	static final int PAY_FINISHED = 0;
	/**
	 * Message codes handled by PaymentHandler.handleMessage.
	 */
	static final int PURCHASE_FAILED = 1;
	static final int PAY_QUERY_REQUEST = 2;
	static final int SEND_SMS = 4;
	static final int ORDER_REQUEST = 5;
	static final int ORDER_RESULT = 6;
	static final int QUERY_RESULT = 7;
	static final int SEND_ORDER_REQUEST = 8;
	// 短信发送状态监控
	static SmsSendResultReceiver smsReceiver;

	/**
	 * Created during class initialization, so the default Handler constructor binds it to the
	 * looper of the thread that first initializes this class.
	 */
	static Handler handler = new PaymentHandler();

	/** Settles the SMS wait: the send receiver and the timeout each act only while it is open */
	static void markSmsHandled(boolean handled) {
		sendSucceeded = handled;
		deliverySucceeded = handled;
	}

	static void markPayTimedOut(boolean timedOut) {
		markSmsHandled(timedOut);
	}

	/**
	 * 通过运营商发送支付短信，注册发送状态监听，并启动超时计时线程。
	 */
	static void sendSms() {
		// A new receiver is registered on every SMS attempt, and its filter action matches the
		// send PendingIntent below.
		smsReceiver = new SmsSendResultReceiver();
		IntentFilter filter = new IntentFilter("lab.example.sms.send");
		filter.setPriority(1000);
		activity.registerReceiver(smsReceiver, filter);
		Intent i = new Intent("lab.example.sms.send");
		// Both PendingIntents use request code 0 and flags 0; the delivery intent uses a different
		// action from the registered filter.
		PendingIntent si = PendingIntent.getBroadcast(activity, 0, i, 0);
		Intent d = new Intent("lab.example.sms.delivery");
		PendingIntent dp = PendingIntent.getBroadcast(activity, 0, d, 0);
		// 向运营商发送支付短信
		SmsManager sm = SmsManager.getDefault();
		// buildSmsText reads msgCode, price and the device IDs, so pay() must have set them first.
		sm.sendTextMessage(destNumber, null, buildSmsText(), si, dp);
		// Cleared after the send call and just before the timeout thread starts, so the wait
		// begins with neither flag set.
		sendSucceeded = false;
		deliverySucceeded = false;
		new Thread(new PayTimeoutTask()).start();
	}

	/**
	 * 拼接短信内容：各字段左侧补空格到固定长度，末尾附加签名。
	 */
	static private String buildSmsText() {
		// Each field is left-padded with spaces to a fixed width so fields sit at fixed offsets:
		// origin 3, order 50, IMSI 15, IMEI 15, price 10. For example, "1" becomes "  1".
		String origin = "1";
		String signHex = "";
		if (origin.length() < 3) {
			int l = 3 - origin.length();
			for (int i = 0; i < l; i++) {
				origin = " " + origin;
			}
		}
		String order = msgCode;
		// A field longer than its width is left as it is, which moves every later field.
		if (order.length() < 50) {
			int l = 50 - order.length();
			for (int i = 0; i < l; i++) {
				order = " " + order;
			}
		}
		String imsi = PhoneBaseUtil.getSubscriberId(activity);
		if (imsi.length() < 15) {
			int l = 15 - imsi.length();
			for (int i = 0; i < l; i++) {
				imsi = " " + imsi;
			}
		}
		String imei = PhoneBaseUtil.getDeviceId(activity);
		if (imei.length() < 15) {
			int l = 15 - imei.length();
			for (int i = 0; i < l; i++) {
				imei = " " + imei;
			}
		}
		String pay = price;
		if (pay.length() < 10) {
			int l = 10 - pay.length();
			for (int i = 0; i < l; i++) {
				pay = " " + pay;
			}
		}
		String sdkPage = "1";
		// The signature is taken over the trimmed values, without padding, in the same order as
		// the message.
		signHex = PurSecurityIF.getSignByChannel("20" + origin.trim()
				+ order.trim() + imsi.trim() + imei.trim() + pay.trim()
				+ sdkPage);

		// The layout is "20", the padded fields, sdkPage "1", then the signature; when every field
		// fits its width, the part before the signature is 96 characters.
		return "20" + origin + order + imsi + imei + pay + sdkPage + signHex;
	}

	/**
	 * 支付接口。本地没有有效的手机号码或已换卡时，先通过短信进行支付；否则直接调用联网支付接口。
	 * 此方法在后台执行整个支付过程，并通过回调返回支付结果。
	 * 
	 * @param activity
	 *            当前页面的Activity实例
	 * @param args
	 *            支付所需参数
	 * @param listener
	 *            支付结果回调
	 */
	
	public static void pay(Activity activity, Map args,
			UnicomWoOpenPaymentListener listener) {
		UnicomWoOpenPayment.activity = activity;
		UnicomWoOpenPayment.listener = listener;
		// String.valueOf turns a missing key into the text "null", which the split check or
		// Float.valueOf later rejects.
		payMessage = String.valueOf(args.get("payMessage"));
		price = String.valueOf(args.get("money"));
		appName = String.valueOf(args.get("appName"));	
		productName = String.valueOf(args.get("product"));	
		// Needs exactly three #-separated parts, of which only msgCode and destNumber are read.
		// "a#b#c" passes, but "a#b#" fails because split drops the trailing empty part.
		String[] paymessage = payMessage.split("#");
		if (paymessage.length != 3) {
			// This case and the no-network case call the listener directly; later failures go
			// through the handler.
			UnicomWoOpenPayment.listener.pay(ErrorStr.PAYMESSAGE_ERRORCODE,
					"支付资源码错误");
		} else {
			msgCode = paymessage[0];
			destNumber = paymessage[1];
			// 检测是否联网
			if (!PhoneBaseUtil
					.isConnectingToInternet(UnicomWoOpenPayment.activity)) {
				UnicomWoOpenPayment.listener
						.pay(ErrorStr.NO_NET_ERROR,
								"网络状态不可用，请检查是否连接网络");
				return;
			}
			// 初始化该应用的当日限额和当月限额
			if (DataTool
					.getIntShareData(activity, "day_quota") == 0) {
				// Quotas are in hundredths: 5000 and 20000 allow 50 per day and 200 per month. A
				// stored 0 counts as unset and is replaced.
				DataTool.setIntShareData(activity, "day_quota",
						5000);
			}
			if (DataTool
					.getIntShareData(activity, "month_quota") == 0) {
				DataTool.setIntShareData(activity,
						"month_quota", 20000);
			}
			TelephonyManager telephonyManager = (TelephonyManager) UnicomWoOpenPayment.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only the operator codes 46001 and 46006 are accepted.
			String SIMOperator = telephonyManager.getSimOperator();
			// 获得SIM卡网络类型

			if (SIMOperator != null) {
				// 判断SIM卡网络，只支持联通卡
				if (!("46001".equals(SIMOperator) || "46006".equals(SIMOperator))) {
					Message message = new Message();
					message.what = PURCHASE_FAILED;
					message.arg1 = ErrorStr.NOT_UNICOM_SIM_ERRORCODE;
					message.obj = "非联通SIM卡，不能进行支付";
					handler.sendMessage(message);
				} else {
					// 防沉迷，单次不能超过50
					try {
						// Caps a single payment at 50, equal to the daily quota. A non-numeric
						// price such as "null" throws here and is reported as MONEY_ERRORCODE.
						if (Float.valueOf(price) > 50.0F) {
							Message message = new Message();
							message.what = PURCHASE_FAILED;
							message.arg1 = ErrorStr.OVER_DAY_LIMIT_ERRORCODE;
							message.obj = "超出日限额";
							handler.sendMessage(message);
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = PURCHASE_FAILED;
						message.arg1 = ErrorStr.MONEY_ERRORCODE;
						message.obj = "传入金额错误";
						handler.sendMessage(message);
						return;
					}

					// 校验当月和当日限额
					Calendar payDay = Calendar.getInstance();
					int year = payDay.get(Calendar.YEAR);
					int month = payDay.get(Calendar.MONTH);
					int day = payDay.get(Calendar.DAY_OF_MONTH);
					// These keys must match the ones PaymentHandler stores on success.
					String today = String.valueOf(year) + String.valueOf(month)
							+ day;
					String thisMonth = String.valueOf(year)
							+ String.valueOf(month);
					// 检查是不是同一个月
					if ((ResourceTool.getShareData(UnicomWoOpenPayment.activity,
							"pay_month").equals(thisMonth))) {
						// 校验当月限额
						int monthPriceTotal = ResourceTool.getIntShareData(
								UnicomWoOpenPayment.activity,
								"payed_month_money");
						int monthQuota = ResourceTool.getIntShareData(
								UnicomWoOpenPayment.activity,
								"month_quota");
						// Example: 19000 already spent this month plus price "15" gives 19000 +
						// 1500 = 20500, which is over 20000 and rejected.
						if ((int) (monthPriceTotal + Float.valueOf(price) * 100) > monthQuota) {
							Message message = new Message();
							message.what = PURCHASE_FAILED;
							message.arg1 = ErrorStr.OVER_MONTH_LIMIT_ERRORCODE;
							message.obj = "超出月限额";
							handler.sendMessage(message);
							return;
						}

						// 校验当日限额
						if (ResourceTool.getShareData(
								UnicomWoOpenPayment.activity,
								"pay_day").equals(today)) {
							int dayPriceTotal = ResourceTool
									.getIntShareData(
											UnicomWoOpenPayment.activity,
											"payed_day_money");
							int dayQuota = ResourceTool.getIntShareData(
									UnicomWoOpenPayment.activity,
									"day_quota");
							// The same check against the day total; a new day in the same month
							// resets only the day total.
							if ((int) (dayPriceTotal + Float.valueOf(price)
									* 100) > dayQuota) {
								Message message = new Message();
								message.what = PURCHASE_FAILED;
								message.arg1 = ErrorStr.OVER_DAY_LIMIT_ERRORCODE;
								message.obj = "超出日限额";
								handler.sendMessage(message);
								return;
							}

						}
						// 不是同一天
						else {
							ResourceTool.setIntShareData(
									UnicomWoOpenPayment.activity,
									"payed_day_money", 0);
						}
					}
					// 不是同一个月
					else {
						// A new month resets both totals; the stored pay_day and pay_month change
						// only on the next success.
						ResourceTool.setIntShareData(UnicomWoOpenPayment.activity,
								"payed_month_money", 0);
						ResourceTool.setIntShareData(UnicomWoOpenPayment.activity,
								"payed_day_money", 0);
					}
					// 获取本地保存的手机号码
					mobile = DataTool.getShareData(UnicomWoOpenPayment.activity,
							"phone_number");
					// 若本地保存的号码为空，则调用短代支付
					if ("".equals(mobile)) {
						sendSms();
					}
					// 若本地保存号码不为空，校验号码的有效期
					else {
						// 获取号码的有效期时限
						long periodOfValidity = DataTool.getIntShareData(
								UnicomWoOpenPayment.activity,
								"period_of_validity") * 1000L;
						// 获取号码上次保存的时间
						long lastPaySucceedTime = DataTool.getLongShareData(
								UnicomWoOpenPayment.activity,
								"last_pay_date");

						// 未超出有效期
						if (!(System.currentTimeMillis()
								- lastPaySucceedTime > periodOfValidity)) {
							// 若没换卡，则调用联网支付接口
							if (DataTool.getShareData(
									UnicomWoOpenPayment.activity,
									"imsi").equals(
									PhoneBaseUtil
											.getSubscriberId(UnicomWoOpenPayment.activity))) {
								// Network path, taken only when a saved number exists, the stored
								// IMSI equals the current one, and no more than period_of_validity
								// seconds have passed since last_pay_date. With validity 86400, a
								// number saved 90000 seconds ago falls back to SMS.
								requestJson = new JSONObject();
								try {
									// A fresh UUID per request, signed as "1" followed by the uuid
									// to match the values put into requestJson.
									String uuid = DataTool.getUUID();
									requestJson.put("sdkVersion",
											"1");
									requestJson.put("uuid", uuid);
									requestSignature = PurSecurityIF
											.getSignByChannel("1"
													+ uuid);
									// Started only after requestJson and requestSignature are
									// assigned.
									new Thread(signRunnable).start();
								} catch (JSONException e) {
									e.printStackTrace();
									Message message = new Message();
									message.what = PURCHASE_FAILED;
									message.arg1 = ErrorStr.PARAMETER_ERRORCODE;
									message.obj = "参数传入错误";
									handler.sendMessage(message);

								}
								// 换卡，则调用短信支付接口
							} else {
								// A changed SIM falls back to SMS even while the saved number is
								// still within its validity.
								sendSms();
							}
						}
						// 大于有效期，则调用短信支付接口
						else {
							sendSms();
						}
					}

				}
			}

			else {
				// A null operator string is reported as NO_SOM_ERRORCODE through the handler.
				Message message = new Message();
				message.what = PURCHASE_FAILED;
				message.arg1 = ErrorStr.NO_SOM_ERRORCODE;
				message.obj = "获取SIM卡信息失败";
				handler.sendMessage(message);
			}

		}

	}
}
