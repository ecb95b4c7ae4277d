package com.selmetix.qfsdk.payment.channel;

import android.content.Context;

import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.payment.QFPaymentListener;
import com.selmetix.qfsdk.payment.QFPaymentOrder;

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
            // 有效的短信支付方式，不做处理
            break;
        default:
            Logger.e("获取到错误的短信支付方式！");
            break;
        }
    }
}
