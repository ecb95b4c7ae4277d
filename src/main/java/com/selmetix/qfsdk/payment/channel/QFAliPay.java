/*
 * Pays an order through the Alipay SDK. onPay stores the order, listener and validate flag in
 * fields, builds a key="value" order string from the order and its serverExtraParams JSON, and
 * signs it with SHA1withRSA using the key in that JSON. It then runs PayTask.pay on a new thread.
 * The raw result is posted to mHandler, which parses it with Result and maps the status onto
 * listener callbacks; when validation is requested, success goes through validateOrderWithServer
 * instead. onCashierActivityResult reads the same stored fields, so onPay or the QFSMSPay
 * constructor must have filled them first.
 */
package com.selmetix.qfsdk.payment.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.selmetix.qfsdk.QFCashier;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.selmetix.qfsdk.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class QFAliPay extends QFPaymentChannel {

  /**
   * The tag is QFCashier's simple name, so this class logs under that tag.
   */
  private static final String TAG = QFCashier.class.getSimpleName();

  /**
   * These are the what codes for mHandler messages; only SDK_PAY_FLAG is sent from this class.
   */
  private static final int SDK_PAY_FLAG = 1;

  private static final int SDK_CHECK_FLAG = 2;

  /**
   * sign uses these: it decodes an RSA key and computes SHA-1 with RSA over the UTF-8 bytes of the
   * order string.
   */
  private static final String DEFAULT_CHARSET = "UTF-8";
  private static final String ALGORITHM = "RSA";
  private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

  /**
   * The QFSMSPay constructor or onPay writes these fields, and mHandler and
   * onCashierActivityResult read them later. A second onPay before a result arrives overwrites
   * them.
   */
  Context mcontext;
  ProgressDialog waitDialog;
  private QFPaymentListener mListener;
  private QFPaymentOrder mOrder;
  private boolean mNeedValidate;

  /**
   * onPay sets this to the current instance so the success branch in mHandler can start server
   * validation.
   */
  private QFAliPay mPayAlipay;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @SuppressWarnings("unused")
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SDK_PAY_FLAG: {
          // Example: a raw result containing resultStatus={9000} gives resultStatus "9000" and
          // takes the success branch.
          Result resultObj = new Result((String) msg.obj);
          String resultStatus = resultObj.resultStatus;
          Log.e(TAG, "resultStatus = " + resultStatus);

          // 判断resultStatus 为“9000”则代表支付成功
          if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(mcontext, "支付成功", Toast.LENGTH_SHORT).show();

            if (mNeedValidate)
              mPayAlipay.validateOrderWithServer(mOrder, mListener);
            else if (mListener != null)
              mListener.onSuccess(mOrder);
          } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果还在等待确认
            if (TextUtils.equals(resultStatus, "8000")) {
              // For 8000 only a toast is shown; no listener method is called for this status.
              Toast.makeText(mcontext, "支付结果确认中", Toast.LENGTH_SHORT).show();

            } else if (TextUtils.equals(resultStatus, "4000")) {
              // 4000 reports onFailed with -1, 6001 reports onCancel() and 6002 reports onFailed
              // with -305. Any status not listed here reaches no listener method.
              if (mListener != null)
                mListener.onFailed(-1, mOrder);

            } else if (TextUtils.equals(resultStatus, "6001")) {
              if (mListener != null)
                mListener.onCancel();

            } else if (TextUtils.equals(resultStatus, "6002")) {
              if (mListener != null)
                mListener.onFailed(-305, mOrder);
            }
          }
          break;
        }
        case SDK_CHECK_FLAG: {
          Toast.makeText(mcontext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
          break;
        }
        default:
          break;
      }
    };
  };

  /**
   * Splits the raw result on semicolons, and gatValue extracts the value of each piece that starts
   * with a known key. Any exception is only logged, and fields not yet parsed stay null.
   */
  public class Result {
    public Result(String rawResult) {
      try {
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
          if (resultParam.startsWith("resultStatus")) {
            resultStatus = gatValue(resultParam, "resultStatus");
          }
          if (resultParam.startsWith("result")) {
            result = gatValue(resultParam, "result");
          }
          if (resultParam.startsWith("memo")) {
            memo = gatValue(resultParam, "memo");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    String resultStatus;
    String result;
    String memo;

    @Override
    public String toString() {
      return "resultStatus={" + resultStatus + "};memo=" + "{" + memo + "};result={" + result + "}";
    }

    /**
     * Returns the text between the first key={ and the last closing brace of the piece; for
     * resultStatus={9000} that is 9000. A piece with no closing brace makes substring throw, and
     * the constructor catches it.
     */
    private String gatValue(String content, String key) {
      String prefix = key + "={";
      return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

  }

  public QFAliPay() {

  }

  /**
   * Copies the context, listener, order and validate flag held by a QFSMSPay instance, so result
   * handling can use them without onPay running on this object.
   */
  public QFAliPay(QFSMSPay mPayChannel) {
    mcontext = mPayChannel.mcontext;
    mListener = mPayChannel.mlistener;
    mOrder = mPayChannel.morder;
    mNeedValidate = mPayChannel.mneedValidate;
  }

  /**
   * Builds the order string as key="value" pairs joined by &. appId from serverExtraParams fills
   * both partner and seller_id, and notifyAddress fills notify_url. If a key is missing, the
   * exception is logged and that pair is left out.
   */
  public String getOrderInfo(QFPaymentOrder order, int isDiscount, int DiscountPrice) {
    String orderInfo = null;
    JSONObject object = null;
    try {
      object = new JSONObject(order.serverExtraParams);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    try {
      // 合作者身份ID
      orderInfo = "partner=" + "\"" + object.getString("appId") + "\"";
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      // 签约卖家支付宝账号
      orderInfo += "&seller_id=\"" + object.getString("appId") + "\"";
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // 商户网站唯一订单号
    orderInfo += "&out_trade_no=" + "\"" + order.id + "\"";

    // 商品名称
    orderInfo += "&subject=" + "\"" + order.productName + "\"";

    // 商品详情
    orderInfo += "&body=" + "\"" + order.productName + "\"";

    // 商品金额

    if (isDiscount == 1 && DiscountPrice > 0) {
      orderInfo += "&total_fee=" + "\"" + (DiscountPrice / 100f) + "\"";
    } else {
      orderInfo += "&total_fee=" + "\"" + order.price + "\"";
    }

    try {
      // 服务器异步通知页面路径
      orderInfo += "&notify_url=" + "\"" + object.getString("notifyAddress") + "\"";
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // 服务接口名称， 固定值
    orderInfo += "&service=\"mobile.securitypay.pay\"";

    // 支付类型， 固定值
    orderInfo += "&payment_type=\"1\"";

    // 参数编码， 固定值
    orderInfo += "&_input_charset=\"utf-8\"";

    // 设置未付款交易的超时时间
    orderInfo += "&it_b_pay=\"30m\"";

    // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
    orderInfo += "&return_url=\"m.alipay.com\"";

    return orderInfo;
  }

  /**
   * sign the order info. 对订单信息进行签名
   * 
   * @param content
   *          待签名订单信息
   */
  public String sign(String content, String PRIVATE) {
    // Base64-decodes PRIVATE into a PKCS#8 spec, builds an RSA private key, signs the UTF-8 bytes
    // of content and returns the signature Base64-encoded. On any failure, such as bad Base64 or a
    // bad key, the exception is logged and null is returned.
    String signedStr = null;
    try {
      PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(PRIVATE));
      KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
      PrivateKey priKey = keyf.generatePrivate(priPKCS8);
      java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
      signature.initSign(priKey);
      signature.update(content.getBytes(DEFAULT_CHARSET));
      byte[] signed = signature.sign();
      signedStr = Base64.encode(signed);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return signedStr;
  }

  /**
   * onPay appends this after the signature, so the pay string ends with &sign_type="RSA", matching
   * the RSA key used in sign.
   */
  public String getSignType() {
    return "sign_type=\"RSA\"";
  }

  @Override
  public void onPay(Context context, QFPaymentOrder order, QFPaymentListener listener, boolean needValidate,
      boolean isQuickly, int isDiscount, int DiscountPrice) {
    // A cancelled channel ignores new pay requests without calling the listener.
    if (mIsCancelled)
      return;
    // These must be set before the pay thread starts, because mHandler reads them when the result
    // arrives.
    mPayAlipay = this;
    mOrder = order;
    mListener = listener;
    mNeedValidate = needValidate;
    mcontext = context;

    JSONObject object = null;
    try {
      object = new JSONObject(order.serverExtraParams);
      String orderInfo = getOrderInfo(order, isDiscount, DiscountPrice);

      // 对订单做RSA 签名
      String sign = sign(orderInfo, object.getString("key"));
      // Characters such as + / = in the Base64 signature are percent-encoded here; the order
      // fields are left as they are.
      sign = URLEncoder.encode(sign, "UTF-8");

      // 仅需对sign 做URL编码
      final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&" + getSignType();

      // The pay call runs on a separate thread, and its result string is posted back to mHandler
      // under SDK_PAY_FLAG. mcontext must be an Activity, or the cast throws.
      Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
          // 构造PayTask 对象
          PayTask alipay = new PayTask((Activity) mcontext);
          // 调用支付接口，获取支付结果
          String result = alipay.pay(payInfo);

          Message msg = new Message();
          msg.what = SDK_PAY_FLAG;
          msg.obj = result;
          mHandler.sendMessage(msg);
        }
      };

      // 异步调用
      Thread payThread = new Thread(payRunnable);
      payThread.start();
    } catch (JSONException e1) {
      e1.printStackTrace();
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }

  }

  @Override
  public void onCashierActivityResult(int resultCode, String resultStr) {
    // Code 0 counts as success and is validated first when mNeedValidate is set; 5 and every other
    // code report onFailed with -1. Each case toasts resultStr.
    Log.e(TAG, "resultCode=" + resultCode);
    switch (resultCode) {
      case 0:
        Toast.makeText(mcontext, resultStr, Toast.LENGTH_LONG).show();

        if (mNeedValidate)
          validateOrderWithServer(mOrder, mListener);
        else if (mListener != null)
          mListener.onSuccess(mOrder);

        break;
      case 5:
        Toast.makeText(mcontext, resultStr, Toast.LENGTH_LONG).show();

        if (mListener != null)
          mListener.onFailed(-1, mOrder);

        break;

      default:
        Toast.makeText(mcontext, resultStr, Toast.LENGTH_LONG).show();

        if (mListener != null)
          mListener.onFailed(-1, mOrder);
        break;
    }
  }
}
