/*
 * Pays an order through the Payeco plugin. onPay registers a broadcast receiver for a fixed
 * action, then starts the plugin activity with the order's serverExtraParams as the request. The
 * plugin replies with a broadcast whose upPay.Rsp extra holds JSON. The receiver unregisters
 * itself and maps respCode and Status onto the listener, sending success through
 * validateOrderWithServer when validation is requested. The receiver keeps a reference to the
 * channel, so cancelling the channel after payment starts stops the result from reaching the
 * listener.
 */
package com.selmetix.qfsdk.payment.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QFPayeco extends QFPaymentChannel {

  /**
   * The same action string is registered in the filter and passed to the plugin in the Broadcast
   * extra, so the plugin's reply reaches this receiver.
   */
  private static final String ACTION_BROADCAST_RECEIVER = "com.selmetix.chesshall.UP_BROADCAST";
  private static final String TERMINAL_NO = "YOUR_TERMINAL_NO";

  @Override
  public void onPay(Context context, QFPaymentOrder order, QFPaymentListener listener, boolean needValidate,
      boolean isQuickly, int isDiscount, int DiscountPrice) {
    // A cancelled channel returns before any receiver is registered or activity started.
    if (mIsCancelled)
      return;
    // 接收广播
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ACTION_BROADCAST_RECEIVER);
    intentFilter.addCategory("android.intent.category.DEFAULT");
    PayecoBroadcastReceiver receiver = new PayecoBroadcastReceiver(this, order, listener, needValidate);
    // The receiver is registered before the activity starts, so a reply sent right away is not
    // missed.
    context.registerReceiver(receiver, intentFilter);
    // 调用Payeco支付
    Intent intent = new Intent(context, PayecoPluginLoadingActivity.class);
    // If building or starting the intent throws, the listener gets onFailed with -203.
    try {
      intent.putExtra("upPay.Req", order.serverExtraParams);
      intent.putExtra("Broadcast", ACTION_BROADCAST_RECEIVER);
      intent.putExtra("Environment", "01");
      context.startActivity(intent);
    } catch (Exception e) {
      if (listener != null)
        listener.onFailed(-203, order);
    }
  }

  /**
   * Static class that carries its own copy of the order, listener and validate flag, so each
   * receiver is tied to the single order it was created for.
   */
  public static class PayecoBroadcastReceiver extends BroadcastReceiver {

    private QFPayeco mPayeco;
    private QFPaymentOrder mOrder;
    private QFPaymentListener mListener;
    private boolean mNeedValidate;

    public PayecoBroadcastReceiver(QFPayeco mPayeco,
        QFPaymentOrder mOrder, QFPaymentListener mListener,
        boolean mNeedValidate) {
      this.mPayeco = mPayeco;
      this.mOrder = mOrder;
      this.mListener = mListener;
      this.mNeedValidate = mNeedValidate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver unregisters first, so it handles at most one broadcast. The cancel check
      // comes after, so a cancelled channel still releases the receiver.
      context.unregisterReceiver(this);
      if (this.mPayeco.mIsCancelled)
        return;
      // 从intent里面获取返回的结果
      String action = intent.getAction();
      if (ACTION_BROADCAST_RECEIVER.equals(action)) {
        Bundle bundle = intent.getExtras();
        // The reply is parsed as JSON; a JSONException is caught below and only logged, and no
        // listener method is called.
        String result = bundle.getString("upPay.Rsp");
        try {
          JSONObject json = new JSONObject(result);
          // 含有respCode 节点
          if (json.has("respCode")) {
            String respCode = json.getString("respCode");
            if ("W101".equals(respCode)) {
              if (mListener != null)
                mListener.onCancel();
              return;
            }

            // 0000 表示成功
            if (!"0000".equals(respCode)) {
              // getString throws if respDesc is absent; the exception is caught below, which skips
              // both toasts and the onCancel call.
              String respDesc = json.getString("respDesc");
              Toast.makeText(context, "错误码=" + respCode, Toast.LENGTH_LONG).show();
              Toast.makeText(context, "错误消息=" + respDesc, Toast.LENGTH_LONG).show();
              if (mListener != null)
                mListener.onCancel();

              return;
            }
          }
          // Status is compared against each code in turn, and at most one can match. 02, 10 and 11
          // count as paid and are validated when mNeedValidate is set. 01, 04 and 05 report
          // onFailed with -1, and 08 and 09 report onCancel. 03, 06, 07 and 12 only set the toast
          // text.
          if (json.has("Status")) {
            // For a Status not listed, this stays empty, so the toast shows only its prefix.
            String status = "";
            if ("01".equals(json.getString("Status"))) {
              status = "未支付";
              if (mListener != null)
                mListener.onFailed(-1, mOrder);
            }

            if ("02".equals(json.getString("Status"))) {
              status = "已支付";
              if (mNeedValidate)
                this.mPayeco.validateOrderWithServer(mOrder, mListener);
              else if (mListener != null)
                mListener.onSuccess(mOrder);
            }
            if ("03".equals(json.getString("Status"))) {
              status = "已退款(全额撤销/冲正)";
            }
            if ("04".equals(json.getString("Status"))) {
              status = "已过期";
              if (mListener != null)
                mListener.onFailed(-1, mOrder);
            }
            if ("05".equals(json.getString("Status"))) {
              status = "已作废";
              if (mListener != null)
                mListener.onFailed(-1, mOrder);
            }
            if ("06".equals(json.getString("Status"))) {
              status = "支付中";
            }
            if ("07".equals(json.getString("Status"))) {
              status = "退款中";
            }
            if ("08".equals(json.getString("Status"))) {
              status = "已被商户撤销";
              if (mListener != null)
                mListener.onCancel();
            }
            if ("09".equals(json.getString("Status"))) {
              status = "已被持卡人撤销";
              if (mListener != null)
                mListener.onCancel();
            }
            if ("10".equals(json.getString("Status"))) {
              status = "调账-支付成功";
              if (mNeedValidate)
                this.mPayeco.validateOrderWithServer(mOrder, mListener);
              else if (mListener != null)
                mListener.onSuccess(mOrder);
            }
            if ("11".equals(json.getString("Status"))) {
              status = "调账-退款成功";
              if (mNeedValidate)
                this.mPayeco.validateOrderWithServer(mOrder, mListener);
              else if (mListener != null)
                mListener.onSuccess(mOrder);
            }
            if ("12".equals(json.getString("Status"))) {
              status = "已退货";
            }

            // The toast appears after any listener call above has already run.
            Toast.makeText(context, "交易状态:" + status, Toast.LENGTH_LONG).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

  }
}
