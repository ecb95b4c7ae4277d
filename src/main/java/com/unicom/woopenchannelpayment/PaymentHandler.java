/*
 * Runs each payment step on the handler's thread. Every message code names a step, and a step
 * moves on by posting the next code to UnicomWoOpenPayment.handler or by starting one of its
 * worker runnables. Replies arrive as ORDER_REQUEST, ORDER_RESULT and QUERY_RESULT messages whose
 * obj is JSON text with signature and data fields. A verified "0000" result moves on to
 * SEND_ORDER_REQUEST or PAY_FINISHED. All state lives in UnicomWoOpenPayment's static fields. The
 * listener is called only from the PAY_FINISHED and PURCHASE_FAILED branches, and most failures
 * are turned into PURCHASE_FAILED messages.
 */
package com.unicom.woopenchannelpayment;

import android.os.Handler;
import android.os.Message;

import com.unicom.smspurchase.PurSecurityIF;
import com.unicom.woopenchannelpayment.utiltools.DataTool;
import com.unicom.woopenchannelpayment.utiltools.PhoneBaseUtil;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class PaymentHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Amounts are kept in hundredths of the price unit, so price "1.5" adds 150 to both the
		// day and the month totals that pay() later checks against day_quota and month_quota.
		if (msg.what == UnicomWoOpenPayment.PAY_FINISHED)// 支付成功
		{
			// 成功则累计当天和当月的已支付金额
			Calendar payDay = Calendar.getInstance();
			int year = payDay.get(Calendar.YEAR);
			int month = payDay.get(Calendar.MONTH);
			int day = payDay.get(Calendar.DAY_OF_MONTH);
			// This key format must stay identical to the one pay() builds, because pay() compares
			// the stored pay_day and pay_month against it to decide whether to reset the totals.
			String today = String.valueOf(year) + String.valueOf(month) + day;
			String thisMonth = String.valueOf(year) + String.valueOf(month);
			ResourceTool.setShareData(UnicomWoOpenPayment.activity,
					"pay_day", today);
			ResourceTool.setShareData(UnicomWoOpenPayment.activity,
					"pay_month", thisMonth);
			int monthPayTotal = ResourceTool
					.getIntShareData(UnicomWoOpenPayment.activity,
							"payed_month_money");
			int dayPayTotal = ResourceTool.getIntShareData(
					UnicomWoOpenPayment.activity,
					"payed_day_money");
			// The compound assignment converts the float sum back to int, dropping any fraction.
			monthPayTotal += Float.valueOf(UnicomWoOpenPayment.price) * 100;
			dayPayTotal += Float.valueOf(UnicomWoOpenPayment.price) * 100;
			ResourceTool.setIntShareData(UnicomWoOpenPayment.activity,
					"payed_month_money", monthPayTotal);
			ResourceTool.setIntShareData(UnicomWoOpenPayment.activity,
					"payed_day_money", dayPayTotal);

			// Result code 0 with an empty description reports success to the caller.
			UnicomWoOpenPayment.listener.pay(0,
					"");
		} else if (msg.what == UnicomWoOpenPayment.PURCHASE_FAILED)// 支付请求和支付查询失败
		{
			// arg1 carries the error code and obj the description; String.valueOf turns a null obj
			// into "null".
			UnicomWoOpenPayment.listener.pay(msg.arg1,
					String.valueOf(msg.obj));
		} else if (msg.what == UnicomWoOpenPayment.PAY_QUERY_REQUEST) // 支付结果查询重试逻辑
		{
			// Counted before each query so QUERY_RESULT can stop retrying once the count reaches
			// 5.
			UnicomWoOpenPayment.retryCount++;
			// Rebuilt on each attempt so the fields and signature set here are in place before
			// queryRunnable starts.
			UnicomWoOpenPayment.queryJson = new JSONObject();
			try {
				UnicomWoOpenPayment.queryJson.put("sdkVersion",
						"1");
				UnicomWoOpenPayment.queryJson.put("msg", UnicomWoOpenPayment.msgCode);

				// The signature input is the JSON values in insertion order, sdkVersion "1"
				// followed by msgCode.
				UnicomWoOpenPayment.querySignature = PurSecurityIF
						.getSignByChannel("1" + UnicomWoOpenPayment.msgCode);
				new Thread(UnicomWoOpenPayment.queryRunnable).start();

			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
				message.arg1 = ErrorStr.PARAMETER_ERRORCODE;
				message.obj = "参数传入错误";
				UnicomWoOpenPayment.handler.sendMessage(message);

			}
		}

		else if (msg.what == UnicomWoOpenPayment.SEND_SMS) {
			// Switches to SMS billing; ORDER_REQUEST also lands here when its reply cannot be
			// parsed.
			UnicomWoOpenPayment.sendSms();
		} else if (msg.what == UnicomWoOpenPayment.ORDER_REQUEST) {
			// obj is JSON text whose data field is itself a JSON string. If either level is not an
			// object, the cast throws ClassCastException, which the catch below handles.
			JSONTokener jsonTokener = new JSONTokener(String.valueOf(msg.obj));
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				String signature = jsonObject.getString("signature");
				String data = jsonObject.getString("data");
				JSONTokener dataJsonToken = new JSONTokener(data);
				JSONObject dataJson = (JSONObject) dataJsonToken.nextValue();
				String resultCode = dataJson
						.getString("resultCode");
				String resultDesc = dataJson
						.getString("resultDescription");
				// The signature covers resultCode followed by resultDescription. A mismatch fails
				// with SIGNATURE_VERIFICATION_ERROR before the code is examined.
				if (PurSecurityIF.getSignMd5Check(resultCode + resultDesc,
						signature)) {
					// "0000" is the only success code, and it moves on to building and sending the
					// order.
					if ("0000".equals(resultCode)) {
						UnicomWoOpenPayment.handler.sendEmptyMessage(UnicomWoOpenPayment.SEND_ORDER_REQUEST);
					} else {
						Message message = new Message();
						message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
						// Other codes are numeric strings passed on as the error code, e.g. "1001"
						// becomes 1001.
						message.arg1 = Integer.valueOf(resultCode);
						message.obj = resultDesc;
						UnicomWoOpenPayment.handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
					message.arg1 = ErrorStr.SIGNATURE_VERIFICATION_ERROR;
					message.obj = "验签失败";
					UnicomWoOpenPayment.handler.sendMessage(message);
				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				// 解析失败则改为短信支付
				UnicomWoOpenPayment.handler.sendEmptyMessage(UnicomWoOpenPayment.SEND_SMS);
			}
		} else if (msg.what == UnicomWoOpenPayment.ORDER_RESULT) {

			JSONTokener jsonTokener = new JSONTokener(String.valueOf(msg.obj));
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				// Stored in the shared signature and data fields rather than in locals;
				// QUERY_RESULT overwrites the same fields.
				UnicomWoOpenPayment.signature = jsonObject.getString("signature");
				UnicomWoOpenPayment.data = jsonObject.getString("data");

				JSONTokener dataJsonToken = new JSONTokener(UnicomWoOpenPayment.data);
				JSONObject dataJson = (JSONObject) dataJsonToken.nextValue();
				String resultCode = dataJson
						.getString("resultCode");
				String resultDesc = dataJson
						.getString("resultDescription");

				if (PurSecurityIF.getSignMd5Check(resultCode + resultDesc,
						UnicomWoOpenPayment.signature)) {
					if (resultCode.equals("0000")) {
						// Success goes through PAY_FINISHED, which updates the spent totals before
						// it calls the listener.
						DataTool.writeEndLog("1008" + " 支付请求成功");
						DataTool.writeAllEndLog();
						UnicomWoOpenPayment.handler.sendEmptyMessage(UnicomWoOpenPayment.PAY_FINISHED);
					} else {
						DataTool.writeEndLog("1008" + " 支付请求失败");
						Message message = new Message();
						message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
						message.arg1 = Integer.valueOf(resultCode);
						message.obj = resultDesc;
						UnicomWoOpenPayment.handler.sendMessage(message);

					}

				} else {
					DataTool.writeEndLog("1008" + " 支付请求失败");
					Message message = new Message();
					message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
					message.arg1 = ErrorStr.SIGNATURE_VERIFICATION_ERROR;
					message.obj = "验签失败";
					UnicomWoOpenPayment.handler.sendMessage(message);

				}

			} catch (JSONException | ClassCastException e) {
				DataTool.writeEndLog("1008" + " 支付请求失败");
				e.printStackTrace();
				Message message = new Message();
				message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
				// Unlike ORDER_REQUEST, an unparsable reply here is reported as a network error,
				// with no SMS fallback.
				message.arg1 = ErrorStr.NET_ERROR;
				message.obj = "网络连接失败";
				UnicomWoOpenPayment.handler.sendMessage(message);

			}
		}

		else if (msg.what == UnicomWoOpenPayment.QUERY_RESULT) {
			JSONTokener jsonTokener = new JSONTokener(String.valueOf(msg.obj));
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				UnicomWoOpenPayment.signature = jsonObject.getString("signature");
				UnicomWoOpenPayment.data = jsonObject.getString("data");

				JSONTokener dataJsonToken = new JSONTokener(UnicomWoOpenPayment.data);
				JSONObject dataJson = (JSONObject) dataJsonToken.nextValue();
				String resultCode = dataJson
						.getString("resultCode");
				String resultDesc = dataJson
						.getString("resultDescription");
				// The query reply carries four more fields, all part of the signed string below. A
				// missing one throws JSONException and takes the retry path.
				String payResult = dataJson.getString("payResult");
				String payResultDesc = dataJson
						.getString("payResultDesc");
				String mobile = dataJson.getString("mobile");
				String validityTime = dataJson
						.getString("validityTime");

				if (PurSecurityIF.getSignMd5Check(resultCode + resultDesc
						+ payResult + payResultDesc + mobile + validityTime,
						UnicomWoOpenPayment.signature)) {
					if (resultCode.equals("0000")) {
						// payResult "0" means paid, "-1" means refused, and any other value means
						// not settled yet, which leads to another query.
						if ("0".equals(payResult)) {
							DataTool.writeEndLog("1008" + " 支付请求成功");
							DataTool.writeAllEndLog();
							// 保存手机号码的计时流程是在支付结果查询完成后的程序流程中
							DataTool.setShareData(UnicomWoOpenPayment.activity,
									"phone_number", mobile);
							// These four values are what pay() reads next time. A saved number, an
							// unchanged IMSI and a last_pay_date within validityTime seconds let
							// pay() skip SMS and use the network path.
							DataTool.setShareData(UnicomWoOpenPayment.activity,
									"imsi",
									PhoneBaseUtil
											.getSubscriberId(UnicomWoOpenPayment.activity));
							// validityTime is in seconds; pay() multiplies it by 1000 to compare
							// it with millisecond timestamps.
							DataTool.setIntShareData(
									UnicomWoOpenPayment.activity,
									"period_of_validity",
									Integer.valueOf(validityTime));
							DataTool.setLongShareData(
									UnicomWoOpenPayment.activity,
									"last_pay_date",
									System.currentTimeMillis());
							UnicomWoOpenPayment.handler.sendEmptyMessage(UnicomWoOpenPayment.PAY_FINISHED);
						} else if ("-1".equals(payResult)) {
							// A refused payment still saves the number and its validity, so later
							// payments can use the network path; only the reported outcome
							// differs.
							DataTool.writeEndLog("1008" + " 支付请求失败"
									+ "," + payResultDesc);
							DataTool.writeAllEndLog();
							// 保存手机号码的计时流程是在支付结果查询完成后的程序流程中
							DataTool.setShareData(UnicomWoOpenPayment.activity,
									"phone_number", mobile);
							DataTool.setShareData(UnicomWoOpenPayment.activity,
									"imsi",
									PhoneBaseUtil
											.getSubscriberId(UnicomWoOpenPayment.activity));
							DataTool.setIntShareData(
									UnicomWoOpenPayment.activity,
									"period_of_validity",
									Integer.valueOf(validityTime));
							DataTool.setLongShareData(
									UnicomWoOpenPayment.activity,
									"last_pay_date",
									System.currentTimeMillis());
							Message message = new Message();
							message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
							// arg1 becomes -1 here, the parsed payResult.
							message.arg1 = Integer.valueOf(payResult);
							message.obj = payResultDesc;
							UnicomWoOpenPayment.handler.sendMessage(message);
						} else {
							// 支付结果查询重试，次数有限制
							if (UnicomWoOpenPayment.retryCount < 5) {
								// Queries again after 2000 ms. Once retryCount has reached 5, a
								// reply that is still pending ends in GET_RESULT_ERROR instead.
								UnicomWoOpenPayment.handler.sendEmptyMessageDelayed(
										UnicomWoOpenPayment.PAY_QUERY_REQUEST, 2000);
							} else {
								Message message = new Message();
								message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
								message.arg1 = ErrorStr.GET_RESULT_ERROR;
								message.obj = "获取支付结果失败";
								UnicomWoOpenPayment.handler.sendMessage(message);
							}

						}
					} else {
						DataTool.writeEndLog("1008" + " 支付请求失败");
						Message message = new Message();
						message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
						message.arg1 = Integer.valueOf(resultCode);
						message.obj = resultDesc;
						UnicomWoOpenPayment.handler.sendMessage(message);

					}

				} else {
					DataTool.writeEndLog("1008" + " 支付请求失败");
					Message message = new Message();
					message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
					message.arg1 = ErrorStr.SIGNATURE_VERIFICATION_ERROR;
					message.obj = "验签失败";
					UnicomWoOpenPayment.handler.sendMessage(message);

				}

			} catch (JSONException | ClassCastException e) {
				DataTool.writeEndLog("1008" + " 支付请求失败");
				e.printStackTrace();
				// 支付结果查询重试，次数有限制
				if (UnicomWoOpenPayment.retryCount < 5) {
					// A malformed query reply is treated like a pending one and retried under the
					// same limit of 5.
					UnicomWoOpenPayment.handler.sendEmptyMessageDelayed(UnicomWoOpenPayment.PAY_QUERY_REQUEST, 2000);
				} else {
					Message message = new Message();
					message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
					message.arg1 = ErrorStr.NET_ERROR;
					message.obj = "网络连接失败";
					UnicomWoOpenPayment.handler.sendMessage(message);
				}

			}
		} else if (msg.what == UnicomWoOpenPayment.SEND_ORDER_REQUEST) {
			// 开启新线程发送订购请求
			UnicomWoOpenPayment.orderJson = new JSONObject();
			// mobile is the number pay() loaded from stored phone_number.
			try {
				UnicomWoOpenPayment.orderJson.put("sdkVersion",
						"1");
				UnicomWoOpenPayment.orderJson.put("msg", UnicomWoOpenPayment.msgCode);
				UnicomWoOpenPayment.orderJson.put("mobile", UnicomWoOpenPayment.mobile);
				UnicomWoOpenPayment.orderJson.put("imsi",
						PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity));
				UnicomWoOpenPayment.orderJson.put("imei",
						PhoneBaseUtil.getDeviceId(UnicomWoOpenPayment.activity));
				UnicomWoOpenPayment.orderJson.put("appName", UnicomWoOpenPayment.appName);
				UnicomWoOpenPayment.orderJson.put("productName", UnicomWoOpenPayment.productName);
				UnicomWoOpenPayment.orderJson.put("price", UnicomWoOpenPayment.price);
				UnicomWoOpenPayment.orderJson.put("sdkPage",
						"1");
				// Concatenates the JSON values in the order they were put, from sdkVersion "1" to
				// sdkPage "1", so a field change must be made in both places.
				UnicomWoOpenPayment.orderSignature = PurSecurityIF
						.getSignByChannel("1" + UnicomWoOpenPayment.msgCode
								+ UnicomWoOpenPayment.mobile
								+ PhoneBaseUtil.getSubscriberId(UnicomWoOpenPayment.activity)
								+ PhoneBaseUtil.getDeviceId(UnicomWoOpenPayment.activity)
								+ UnicomWoOpenPayment.appName + UnicomWoOpenPayment.productName
								+ UnicomWoOpenPayment.price
								+ "1");
				// Started only after both orderJson and orderSignature are set.
				new Thread(UnicomWoOpenPayment.orderRunnable).start();

			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = UnicomWoOpenPayment.PURCHASE_FAILED;
				message.arg1 = ErrorStr.PARAMETER_ERRORCODE;
				message.obj = "参数传入错误";
				UnicomWoOpenPayment.handler.sendMessage(message);

			}

		}

	}
}
