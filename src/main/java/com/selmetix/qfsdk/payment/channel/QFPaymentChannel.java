/*
 * Runs a payment in two server phases around a channel-specific step. pay records the context and
 * posts the order details to the get-order endpoint. A result of 1 fills in the order's id, extra
 * params and SMS pay type, then hands the order to the subclass's onPay. A subclass may then call
 * validateOrderWithServer, which schedules ValidateOrderTask on this object's Handler to poll the
 * check-order endpoint at the DELAY_TIMES intervals until a final status arrives or the delays run
 * out. Every entry point and callback first reads mIsCancelled, which cancel sets while also
 * dropping pending network requests, so no listener is called after cancelling.
 */
package com.selmetix.qfsdk.payment.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.network.QFNetwork;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道（抽象类）
 */
public abstract class QFPaymentChannel extends Activity {
    /**
	 * 支付服务请求地址
	 */
	private static final String PAY_SERVER_ADDRESS_GET_ORDER = "http://pay.example:30002/get_order";

	private static final String PAY_SERVER_ADDRESS_CONFIRM_ORDER = "http://pay.example:30002/confirm_order";

	/**
	 * 订单校验服务请求地址
	 */
	private static final String PAY_SERVER_ADDRESS_CHECK_ORDER = "http://pay.example:30002/check_order";

	/**
	 * 订单校验间隔时间
	 */
	protected static final int[] DELAY_TIMES = new int[] { 500, 2000, 2000,
			5000, 10000, 20000 };

	/**
	 * 是否已取消支付
	 */
	protected boolean mIsCancelled = false;

	/**
	 * Set by pay before the order request goes out, and it, not a fresh argument, is what the
	 * success callback passes to onPay.
	 */
	private Context mContext;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the channel;
	 * ValidateOrderTask runs and reschedules itself on it.
	 */
	private Handler mHandler;

	public QFPaymentChannel() {
		mHandler = new Handler();
	}

	/**
	 * 支付
	 *
	 * @param context
	 *            应用的Context
	 * @param order
	 * @param listener
	 */
	public final void pay(Context context, QFPaymentOrder order,
			QFPaymentListener listener, boolean needValidate,
            boolean isQuickly, int isDiscount, int DiscountPrice) {
		// Must be assigned before the request starts because the asynchronous success callback
		// reads this field when calling onPay.
		mContext = context;
		getOrderIdFromServer(order, listener, needValidate, isQuickly, isDiscount, DiscountPrice);
	}

	/**
	 * 取消支付
	 */
	public final void cancel() {
		// Checked at the start of every method and callback here and in ValidateOrderTask; nothing
		// shown resets it, so a cancelled instance stays cancelled.
		mIsCancelled = true;

		// Stops requests still in flight; any callback that still arrives sees the flag and
		// returns.
		QFNetwork.getInstance().cancelAll();
	}

	/**
	 * 处理收银台Activity返回的事件，默认不做处理。
	 *
	 * @param resultCode
	 * @param resultStr
	 */
	public void onCashierActivityResult(int resultCode, String resultStr) {
	}

	/**
	 * 支付（由子类实现）
	 *
	 * @param context
	 *            应用的Context
	 * @param order
	 *            生成了订单ID的订单信息
	 * @param listener
	 */
	public abstract void onPay(Context context,QFPaymentOrder order,
			QFPaymentListener listener, boolean needValidate, boolean isQuickly, int isDiscount, int DiscountPrice);

	/**
	 * 从服务器获取订单ID。
	 *
	 * @param order
	 * @param listener
	 */
	private void getOrderIdFromServer(final QFPaymentOrder order,
			final QFPaymentListener listener, final boolean needValidate,
                                      final boolean isQuickly, final int isDiscount, final int DiscountPrice) {
		// A cancelled channel sends nothing and never reaches onPay.
		if (mIsCancelled)
			return;

		Logger.e("从服务器获取参数，服务器地址：");

		JSONObject data = new JSONObject();

		// Collects app, user, product, card and device details into one request body; a
		// JSONException skips the remaining keys, but the request is still sent with what was
		// added.
		try {
			data.put("appId", order.appId);
			data.put("appKey", order.appKey);
			data.put("inSandbox", order.isInSandbox);
			data.put("paySdkVersion", order.sdkVersion);
			data.put("gameVersion", order.gameVersion);
			data.put("hallVersion", order.hallVersion);
			data.put("userId", order.userId);
			data.put("userName", order.userName);
			data.put("token", order.accessToken);
			data.put("product", order.productId);
			data.put("price", order.price);
			data.put("payChannelId", order.payChannelId);
			data.put("userChannelId", order.userChannelId);

            // QFPrepaidCard's onPay sends nothing itself, so these two fields are the card data
            // this code puts on the wire.
            data.put("cardCode", order.cardCode);
            data.put("cardPwd", order.cardPwd);

			data.put("extra", order.transactionExtra);

			data.put("imei", order.imei);
			data.put("imsi", order.imsi);
			data.put("device", order.device);
			data.put("osVerson", order.osVersion);
		} catch (JSONException ex) {
		}

		Logger.e("服务器地址：" + PAY_SERVER_ADDRESS_GET_ORDER);
		QFNetwork.getInstance().performRequestAsync(
				PAY_SERVER_ADDRESS_GET_ORDER, data.toString(),
                new QFNetwork.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mIsCancelled)
                            return;
                        // Defaults apply when a key is missing: result 0 falls to the default
                        // branch, and smsPayType stays 1, which QFSMSPay does not accept as a
                        // valid type.
                        int result = 0;
                        String orderId = null;
                        String extraParams = null;
                        int smsPayType = 1;

                        // Keys are read in order, so a missing "order" leaves extraParams null and
                        // skips the smsPayType read even when result was already parsed as 1.
                        try {
                            result = response.getInt("result");
                            orderId = response.getString("order");
                            extraParams = response.getString("extraParams");

                            Logger.d("收到服务器获消息result=" + result);
                            Logger.d("收到服务器获消息orderId="
                                    + orderId);
                            Logger.d("收到服务器获消息extraParams="
                                    + extraParams);

                            // smsPayType is optional; its presence is checked before reading so
                            // its absence does not abort parsing.
                            if (response.has("smsPayType"))
                                smsPayType = response.getInt("smsPayType");
                            Logger.e("收到服务器获消息smsPayType="
                                    + smsPayType);
                        } catch (JSONException e) {
                        }
                        switch (result) {
                            case 1:
                                // The order is updated in place, so the listener and any later
                                // validation see the server-issued id.
                                order.id = orderId;
                                order.serverExtraParams = extraParams;
                                order.SMSPayType = smsPayType;
                                // From here control belongs to the subclass; this class sends no
                                // further request unless the subclass asks for validation.
                                onPay(mContext, order, listener, needValidate,
                                        isQuickly, isDiscount, DiscountPrice);
                                break;
                            case 2:
                                // 无效应用
                                Logger.e("无效应用！result=" + result);
                                if (listener != null) {
                                    listener.onFailed(-302, order);
                                }
                                break;
                            case 3:
                                // 用户错误
                                Logger.e("用户错误！result=" + result);
                                if (listener != null) {
                                    listener.onFailed(-301, order);
                                }
                                break;
                            case 4:
                                // 生成订单失败
                                Logger.e("生成订单失败！result=" + result);
                                if (listener != null) {
                                    listener.onFailed(-203, order);
                                }
                                break;
                            // Results 4 and 5 both report -203 to the listener.
                            case 5:
                                // 生成订单失败
                                Logger.e("生成订单失败！result=" + result);
                                if (listener != null) {
                                    listener.onFailed(-203, order);
                                }
                                break;
                            // Any other result, including 0 from a response without "result",
                            // reports -300.
                            default:
                                Logger.e("获取订单发生错误！result=" + result);
                                if (listener != null) {
                                    listener.onFailed(-300, order);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError() {
                        if (mIsCancelled)
                            return;
                    }
                });
    }

    // 与服务器确认订单
    void confirmOrderWithServer(final QFPaymentOrder order,
                               final QFPaymentListener listener) {
        // Package-private like validateOrderWithServer, for subclasses in this package; it posts
        // the issued order id, price and SDK version to the confirm endpoint.
        if (mIsCancelled)
            return;
        JSONObject data = new JSONObject();
        try {
            data.put("appId", order.appId);
            data.put("appKey", order.appKey);
            data.put("userId", order.userId);
            data.put("token", order.accessToken);
            data.put("order", order.id);
            data.put("price", order.price);
            data.put("paySdkVersion", order.sdkVersion);
        } catch (JSONException e) {
        }
        Logger.e("服务器地址：" + PAY_SERVER_ADDRESS_CONFIRM_ORDER);
        QFNetwork.getInstance().performRequestAsync(
                PAY_SERVER_ADDRESS_CONFIRM_ORDER, data.toString(),
                new QFNetwork.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mIsCancelled)
                            return;
                    }

                    @Override
                    public void onError() {
                        if (mIsCancelled)
                            return;
                    }

                });
    }

	/**
	 * 与服务器对单，验证订单交易状态。
	 * 
	 * @param order
	 *            生成了订单ID的订单信息
	 */
	void validateOrderWithServer(final QFPaymentOrder order,
			final QFPaymentListener listener) {
		// Must run after the server has issued order.id, since that id is what the check endpoint
		// is asked about.
		if (mIsCancelled)
			return;

		JSONObject data = new JSONObject();

		try {
			data.put("appId", order.appId);
			data.put("appKey", order.appKey);
			data.put("userId", order.userId);
			data.put("token", order.accessToken);
			data.put("order", order.id);
			data.put("price", order.price);
		} catch (JSONException e) {
		}

		// Each validation call gets its own task, carrying the request body, order, listener and
		// its own retry count, so two validations do not share state.
		ValidateOrderTask task = new ValidateOrderTask();
		task.requestBody = data.toString();
		task.order = order;
		task.listener = listener;
		task.handler = mHandler;
		task.channel = QFPaymentChannel.this;

		// The first check runs DELAY_TIMES[0], 500 ms, later; every later check is scheduled by
		// the task itself.
		mHandler.postDelayed(task, DELAY_TIMES[0]);
	}

	/**
	 * 对单任务。该任务会在DELAY_TIMES设置的间隔时间后从服务器获取订单交易状态。
	 */
	public static class ValidateOrderTask implements Runnable {
		String requestBody;
		QFPaymentOrder order;
		QFPaymentListener listener;
		QFPaymentChannel channel;
		Handler handler;

		/**
		 * Counts unconfirmed answers and indexes DELAY_TIMES for the next wait.
		 */
		int times = 0;

		@Override
		public void run() {
			// Returning here ends the chain, since only a response reposts the task.
			if (channel.mIsCancelled)
				return;

			QFNetwork.getInstance().performRequestAsync(
					PAY_SERVER_ADDRESS_CHECK_ORDER, requestBody,
					new QFNetwork.Callback() {
						@Override
						public void onSuccess(JSONObject response) {
							if (channel.mIsCancelled)
								return;

							int result = 0;
							// A missing status stays 0, so a successful response without it is
							// treated as not yet confirmed and retried.
							int status = 0;

							try {
								result = response.getInt("result");
								status = response.getInt("status");
							} catch (JSONException e) {
							}

							switch (result) {
							case 1:
								// 成功
								switch (status) {
								case 0:
									// 交易尚未确认
									times++;
									// With six delays, the sixth unconfirmed answer makes times 6
									// and ends with -201; the checks start 500, 2500, 4500, 9500,
									// 19500 and 39500 ms after validation began, plus each
									// request's own time.
									if (times >= DELAY_TIMES.length) {
										Logger.e("对单超时，交易未确认！");
										if (listener != null) {
											listener.onFailed(-201, order);
										}
									} else {
										// Clears any still-pending post of this task so only one
										// retry is ever queued.
										handler.removeCallbacks(ValidateOrderTask.this);
										handler.postDelayed(ValidateOrderTask.this,
												DELAY_TIMES[times]);
									}
									break;
								case 1:
									// 交易已成功
									Logger.e("与服务器对单成功！");
									if (listener != null) {
										listener.onSuccess(order);
									}
									break;
								// Any status other than 0 or 1 is final and reports -1.
								default:
									// 交易已失败
									Logger.e("与服务器对单失败，交易失败！");
									if (listener != null) {
										listener.onFailed(-1, order);
									}
									break;
								}
								break;
							case 2:
								// 无效应用
								if (listener != null) {
									listener.onFailed(-302, order);
								}
								break;
							case 3:
								// 用户错误
								if (listener != null) {
									listener.onFailed(-301, order);
								}
								break;
							default:
								Logger.e("服务器返回错误！result=" + result);
								if (listener != null) {
									listener.onFailed(-300, order);
								}
								break;
							}
						}

						@Override
						public void onError() {
							if (channel.mIsCancelled)
								return;

							// A transport error ends polling at once with -300 rather than
							// retrying.
							if (listener != null) {
								listener.onFailed(-300, order);
							}
						}
					});
		}
	}
}
