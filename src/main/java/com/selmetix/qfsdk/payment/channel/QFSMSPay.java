package com.selmetix.qfsdk.payment.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;
import com.unicom.woopenchannelpayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenchannelpayment.utiltools.ResourceTool;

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
            // 有效的短信支付方式，启动联通支付界面，结果由收银台交给QFAliPay(QFSMSPay)处理
            Intent intent = new Intent(context, UnicomWoOpenPaymentMainActivity.class);
            intent.putExtra("money", String.valueOf(order.price));
            intent.putExtra("product", order.productName);
            intent.putExtra("payMessage", order.serverExtraParams);
            intent.putExtra("appName", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            ((Activity) context).startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
            break;
        default:
            Logger.e("获取到错误的短信支付方式！");
            break;
        }
    }
}
