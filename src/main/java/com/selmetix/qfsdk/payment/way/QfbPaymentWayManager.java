/*
 * Keeps a second, separate process-wide table of payment methods keyed by integer id. It is loaded
 * once from an XML raw resource with the same parsing rules as QFPaymentWayManager, but with no
 * server merge. getInstance creates it on first use; dispose recycles its icons and drops it, so
 * the next call reloads. Queries return shallow copies of the table, and when ids are given, each
 * listed entry is replaced by a clone and enabled, whether it is local or not.
 */
package com.selmetix.qfsdk.payment.way;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.selmetix.qfsdk.QFSDK;
import com.selmetix.qfsdk.common.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 支付方式管理器
 */
@SuppressWarnings("WeakerAccess")
public class QfbPaymentWayManager {
    private static final String TAG = QFSDK.class.getSimpleName();
    private static QfbPaymentWayManager instance = null;
    private SparseArray<QFPaymentWayInfo> mPaymentWayInfos;
    private Context mContext;

    /**
     * The arguments matter only when no instance exists; later calls ignore them.
     */
    public static QfbPaymentWayManager getInstance(Context context, String file) {
        if(instance == null) {
            instance = new QfbPaymentWayManager(context, file);
        }

        return instance;
    }

    public static void dispose() {
        if(instance != null) {
            instance.removeAll();
            instance = null;
        }
    }


    /**
     * 获取所有支付渠道
     * @param price 金额（未使用）
     */
    public SparseArray<QFPaymentWayInfo> getPaymentWayInfos(int price) {
        // Shallow copy: key changes stay in the copy, but entry setters reach the stored objects.
        return mPaymentWayInfos.clone();
    }

    /**
     * 获取所有支持的支付渠道
     * @param ids   支持的支付渠道id列表
     * @param price 金额（未使用）
     */
    public SparseArray<QFPaymentWayInfo> getPaymentWayInfos(String[] ids, int price) {
        if(ids != null && ids.length != 0) {
            // Each listed entry is copied before setEnable, so the manager's stored objects stay as
            // they are. Unlisted ids keep their flag.
            SparseArray<QFPaymentWayInfo> array = mPaymentWayInfos.clone();
            for(String string : ids) {
                try {
                    // A non-numeric id, or one with no entry to copy, throws and is skipped
                    // by the catch.
                    int id = Integer.parseInt(string.trim());
                    QFPaymentWayInfo pwi = array.get(id).clone();
                    array.put(id, pwi);
                    // Unlike QFPaymentWayManager, listed ids are enabled whatever their islocal
                    // value or the price. Example: ids {"4", "x"} enable a copy of 4 and skip x.
                    pwi.setEnable(true);
                } catch (Exception e) {
                    // DO NOTHING
                }
            }

            return array;
        }
        else {
            // A null or empty list returns the stored flags unchanged.
            return mPaymentWayInfos.clone();
        }
    }

    /**
     * Replaces any existing entry under id with this reference; update does the same.
     */
    public void add(int id, QFPaymentWayInfo info) {
        mPaymentWayInfos.put(id, info);
    }

    public void remove(int id) {
        mPaymentWayInfos.remove(id);
    }

    public void update(int id, QFPaymentWayInfo info) {
        mPaymentWayInfos.put(id, info);
    }

    /**
     * Recycles each entry's icon, which clones handed out earlier share, then empties the table.
     */
    public void removeAll() {
        int total = mPaymentWayInfos.size();
        SparseArray<QFPaymentWayInfo> way = mPaymentWayInfos;
        for(int i = 0; i < total; i++) {
            QFPaymentWayInfo info = way.valueAt(i);
            Bitmap bitmap = info.getIcon();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        way.clear();
    }

    private QfbPaymentWayManager(Context context, String setting) {
        mContext = context;
        mPaymentWayInfos = new SparseArray<>();

        // The XML is read synchronously during construction.
        load(setting);
    }

    private void load(String setting) {
        if(mContext == null) {
            // Without a context the table stays empty.
            return;
        }

        InputStream in = null;

        try {
            Resources resources = mContext.getResources();
            // setting names a raw resource in the context's package.
            int id = resources.getIdentifier(setting, "raw", mContext.getPackageName());
            in = mContext.getResources().openRawResource(id);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "utf-8");
            int event = parser.nextTag();
            SparseArray<QFPaymentWayInfo> way = mPaymentWayInfos;

            while(XmlPullParser.END_DOCUMENT != event) {
                switch (event) {
                    case XmlPullParser.START_TAG : {
                        if("payment-way".equals(parser.getName())) {
                            QFPaymentWayInfo info = new QFPaymentWayInfo();
                            // A bad or missing id ends parsing through the catch, keeping entries
                            // already added; a repeated id overwrites, and a missing islocal reads
                            // as false.
                            info.setId(Integer.parseInt(parser.getAttributeValue("", "id")));
                            info.setName(parser.getAttributeValue("", "name"));
                            info.setSummary(parser.getAttributeValue("", "summary"));
                            info.setColor(parser.getAttributeValue("", "color"));
                            info.setDisableColor(parser.getAttributeValue("", "discolor"));
                            info.setBackground(getDrawableByResourceName(mContext, parser.getAttributeValue("", "background")));
                            info.setDisableBackground(getDrawableByResourceName(mContext, parser.getAttributeValue("", "disbackground")));
                            info.setIcon(getBitmapByResourceName(mContext, parser.getAttributeValue("", "icon")));
                            info.setIsLocalAbility(Boolean.parseBoolean(parser.getAttributeValue("", "islocal")));
                            way.put(info.getId(), info);
                        }

                        break;
                    }
                }

                event = parser.next();
            }
        }
        catch (Exception e) {
            Logger.e("Parse payment_way.xml failed!", e);
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }

    private Bitmap getBitmapByResourceName(Context context, String str) {
        // Resolves the name as a drawable in the application's package; getIdentifier returns 0
        // when the name is absent.
        int id = context.getResources().getIdentifier(str, "drawable", context.getApplicationInfo().packageName);
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    private Drawable getDrawableByResourceName(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "drawable", context.getApplicationInfo().packageName);
        return context.getResources().getDrawable(id);
    }
}
