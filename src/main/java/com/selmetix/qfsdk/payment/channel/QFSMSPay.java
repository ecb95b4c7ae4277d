/*
 * Starts a Unicom Wo Open SMS payment for an order the server has already issued. Only SMS pay
 * types 3 to 6 are accepted. The quick path's result goes to a new QFAliPay built around this
 * instance, while the other path launches the Unicom payment activity for a result. Both paths
 * cast the context to Activity.
 */
package com.selmetix.qfsdk.payment.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.unicom.woopenchannelpayment.UnicomWoOpenPayment;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentListener;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信支付渠道
 */
public class QFSMSPay extends QFPaymentChannel {

    public Context mcontext;
    public QFPaymentOrder morder;
    public QFPaymentListener mlistener;
    public boolean mneedValidate;


    @Override
    public void onPay(Context context, QFPaymentOrder order,
                      QFPaymentListener listener, boolean needValidate,
                      boolean isQuickly, int isDiscount, int DiscountPrice) {
        // Stored before the cancel check, so even a cancelled call leaves its arguments readable
        // through these public fields, such as by the QFAliPay given this instance.
        mcontext = context;
        morder = order;
        mlistener = listener;
        mneedValidate = needValidate;

        if (mIsCancelled)
            return;

        switch (order.SMSPayType) {
        case 3:
        case 4:
        case 5:
        case 6:
            // 有效的短信支付方式：快捷支付在后台通过联通支付完成，结果交给QFAliPay(QFSMSPay)处理；
            // 否则启动联通支付界面，结果由收银台交给QFAliPay(QFSMSPay)处理
            HashMap<String, String> args = new HashMap<String, String>();
            // Price is sent as its decimal string, the server's extra params as payMessage, and
            // the app's visible label as appName.
            args.put("money", String.valueOf(order.price));
            args.put("product", order.productName);
            args.put("payMessage", order.serverExtraParams);
            args.put("appName", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            if (isQuickly) {
                UnicomWoOpenPayment.pay((Activity) context, args, new UnicomWoOpenPaymentListener() {
                    @Override
                    public void pay(int resultCode, String resultDesc) {
                        new QFAliPay(QFSMSPay.this).onCashierActivityResult(resultCode, resultDesc);
                    }
                });
                // Leaving the switch here skips the activity launch, so the quick path never opens
                // the payment screen.
                break;
            }
            // The arguments become intent extras under the same keys, and the result returns
            // through the Activity's result under ResourceTool.SDK_DATA_REQ.
            Intent intent = new Intent(context, UnicomWoOpenPaymentMainActivity.class);
            for (Map.Entry<String, String> arg : args.entrySet())
                intent.putExtra(arg.getKey(), arg.getValue());
            ((Activity) context).startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
            break;
        default:
            // Type 1, the default when the server omits smsPayType, lands here, and no listener is
            // called.
            Logger.e("获取到错误的短信支付方式！");
            break;
        }
    }
}
