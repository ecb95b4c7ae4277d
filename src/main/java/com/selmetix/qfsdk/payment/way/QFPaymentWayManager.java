/*
 * Keeps one process-wide table of payment methods keyed by integer id. The table is filled at
 * construction from an XML raw resource and later merged with abilities the server reports as
 * JSON. getInstance builds the single instance on first use and reuses it until dispose recycles
 * icons, empties the table and drops the instance. The query methods return shallow copies of the
 * table in which listed ids are replaced by cloned entries with an adjusted enable flag, so the
 * stored entries keep their own flags. Local abilities are enabled on request by id, remote ones
 * by the server merge, and id 0 in getPaymentWayInfos by a price check.
 */
package com.selmetix.qfsdk.payment.way;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.selmetix.qfsdk.QFSDK;
import com.selmetix.qfsdk.common.Logger;
import com.selmetix.qfsdk.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 支付方式管理器
 */
@SuppressWarnings("WeakerAccess")
public class QFPaymentWayManager {
    /**
     * The log tag is QFSDK's simple name, not this class's.
     */
    private static final String TAG = QFSDK.class.getSimpleName();
    private static QFPaymentWayManager instance = null;
    private SparseArray<QFPaymentWayInfo> mPaymentWayInfos;
    private Context mContext;

    /**
     * context and file are read only when no instance exists; later calls return the existing
     * table whatever they pass, until dispose resets it.
     */
    public static QFPaymentWayManager getInstance(Context context, String file) {
        if(instance == null) {
            instance = new QFPaymentWayManager(context, file);
        }

        return instance;
    }

    /**
     * After this, the next getInstance call reloads the XML from scratch; copies returned earlier
     * still point at entries whose icons were recycled.
     */
    public static void dispose() {
        if(instance != null) {
            instance.removeAll();
            instance = null;
        }
    }


    /**
     * 解析后台的协商JSON{@link PayAbilities}数据，转换并合并到当前管理中的支付需求，<br></>
     * -- 合并策略:<br></>
     * 1、协商中存在而当前管理中没有的，添加<br></>
     * 2、协商中存在而当前管理中存在的（非本地能力），修正<b>是否可用</b>状态为true<br></>
     * @param serverAbilitiesJson 协商能力json数据
     */
    public void mergePayAbility(String serverAbilitiesJson) {
        final PayAbilities ability = JsonUtils.fromJson(serverAbilitiesJson, PayAbilities.class);
        // A null or empty version ends the merge before any entry is touched.
        if(ability.version == null || ability.version.isEmpty()) {
            return;
        }

        Log.i(TAG, "协商支付能力，版本号为" + ability.version);
        if(ability.payAbilities != null) {
            for(PayAbility pa : ability.payAbilities) {
                Log.i(TAG, "大厅支付能力，id=" + pa.id + ", name=" + pa.name);
                // XXX: 按id索引，仅在第一次添加时使用name
                int index = mPaymentWayInfos.indexOfKey(pa.id);
                // 大厅返回的能力中包含，已有管理中，更新 enable
                if (index >= 0) {
                    // Local entries stay exactly as loaded: the server sets neither their enable
                    // flag nor their channel id. Example: a stored non-local id 3 with server
                    // ability {id 3, payChannelId 7} gets enable true and channel 7; the server's
                    // name is ignored.
                    QFPaymentWayInfo info = mPaymentWayInfos.get(pa.id);
                    if(!info.isLocalAbility()) {
                        info.setEnable(true);
                        info.setPayChannelId(pa.payChannelId);
                    }
                } else {
                    // An unknown id gets a new entry with default styling; a later merge with the
                    // same id then takes the branch above.
                    mPaymentWayInfos.put(pa.id, makeDefaultPaymentWayByAbility(pa));
                }
            }
        }
    }

    /**
     * Summary stays null and the images come from fixed drawable names, so every server-only
     * method looks the same. An absent name gives id 0 from getIdentifier, and getDrawable(0)
     * throws Resources.NotFoundException out of mergePayAbility, leaving abilities added earlier
     * in that call in place.
     */
    private QFPaymentWayInfo makeDefaultPaymentWayByAbility(PayAbility ableInfo) {
        QFPaymentWayInfo info = new QFPaymentWayInfo();
        info.setId(ableInfo.id);
        info.setName(ableInfo.name);
        // 默认的样式
        info.setColor("#00c78f");
        info.setDisableColor("#C4C4C4");
        info.setEnable(true); // 存在，设置支持为true
        info.setIsLocalAbility(false); // 协商的支付能力
        // 此处设置为默认图片
        info.setBackground(getDrawableByResourceName(mContext, "background"));
        info.setDisableBackground(getDrawableByResourceName(mContext, "disbackground"));
        info.setIcon(getBitmapByResourceName(mContext, "qf_ic_wx"));
        info.setDisableIcon(getBitmapByResourceName(mContext, "qf_ic_wx_no"));

        info.setPayChannelId(ableInfo.payChannelId);
        return info;
    }

    /**
     * 获取所有支付渠道
     * @param price 金额（未使用）
     */
    public SparseArray<QFPaymentWayInfo> getPaymentWayInfos(int price) {
        // Shallow copy: adding or removing keys in the result leaves the table alone, but setters
        // on its entries change the stored objects.
        return mPaymentWayInfos.clone();
    }

    /**
     * 获取所有支持的支付渠道
     * @param ids   支持的支付渠道id列表
     * @param price 金额，用于判断短信支付是否可用
     */
    public SparseArray<QFPaymentWayInfo> getPaymentWayInfos(String[] ids, int price) {
        if(ids != null && ids.length != 0) {
            // Each listed entry is copied before setEnable below, so the manager's stored objects
            // stay as they are. Ids that are not listed keep their current enable flag.
            SparseArray<QFPaymentWayInfo> array = mPaymentWayInfos.clone();
            for(String string : ids) {
                try {
                    // A non-numeric id, or one with no entry to copy, throws and is skipped
                    // by the catch.
                    int id = Integer.parseInt(string.trim());
                    QFPaymentWayInfo pwi = array.get(id).clone();
                    array.put(id, pwi);

                    // When id 0 is listed, its flag is set from the price, so it can be turned off
                    // as well as on. Example: ids {"0", "5"} with price 3 give a disabled copy of
                    // 0; the copy of 5 is enabled if local and keeps its stored flag if not.
                    if (id == 0) {
                        // 移动大厅的sdk支付，是否有能力要容器那边来决策，有些当前渠道或面额不支持的，要客户端自己做判断
                        pwi.setEnable(isAvaliableSMSPayWay(price));
                    } else if (pwi.isLocalAbility()) {
                        pwi.setEnable(true);
                    }
                } catch (Exception e) {
                    // DO NOTHING
                }
            }

            return array;
        }
        else {
            // A null or empty id list returns the copy with every flag as stored.
            return mPaymentWayInfos.clone();
        }
    }

    /**
     * 获取所有支持的支付渠道
     * @param ids   支持的支付渠道id列表
     * @param price 金额（未使用）
     */
    public SparseArray<QFPaymentWayInfo> getQfbPaymentWayInfos(String[] ids, int price) {
        // Same copy-then-enable approach as getPaymentWayInfos(String[], int), without the id 0
        // price rule: a listed local entry becomes enabled, a listed non-local one keeps its flag,
        // and unparsable or unknown ids are skipped by the catch.
        if(ids != null && ids.length != 0) {
            SparseArray<QFPaymentWayInfo> array = mPaymentWayInfos.clone();
            for(String string : ids) {
                try {
                    int id = Integer.parseInt(string.trim());
                    QFPaymentWayInfo pwi = array.get(id).clone();
                    array.put(id, pwi);
                    if (pwi.isLocalAbility()) {
                        pwi.setEnable(true);
                    }
                } catch (Exception e) {
                    // DO NOTHING
                }
            }

            return array;
        }
        else {
            return mPaymentWayInfos.clone();
        }
    }

    /**
     * 检查指定金额的短信支付可用性
     * @param price 指定的金额
     * @return true，则说明该额度支持移动短信支付；false，反之
     */
    private boolean isAvaliableSMSPayWay(int price) {
        // Exact match against five values: 2 or 10 pass, while 3 or 12 fail; there is no range or
        // rounding.
        return price == 2 || price == 4 || price == 6
                || price == 8 || price == 10;
    }

    /**
     * Stores the reference itself and replaces any entry already under id; update behaves the same
     * way.
     */
    public void add(int id, QFPaymentWayInfo info) {
        mPaymentWayInfos.put(id, info);
    }

    public void remove(int id) {
        // Removing an id that is not in the table does nothing.
        mPaymentWayInfos.remove(id);
    }

    public void update(int id, QFPaymentWayInfo info) {
        mPaymentWayInfos.put(id, info);
    }

    /**
     * Recycles each entry's icon bitmap, which clones handed out earlier share, and then empties
     * the table.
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

    /**
     * Loading runs synchronously here, so the first getInstance call does resource and XML work on
     * the caller's thread.
     */
    private QFPaymentWayManager(Context context, String setting) {
        mContext = context;
        mPaymentWayInfos = new SparseArray<>();

        load(setting);
    }

    private void load(String setting) {
        // Without a context the table stays empty, and every query returns an empty copy.
        if(mContext == null) {
            return;
        }

        InputStream in = null;

        try {
            Resources resources = mContext.getResources();
            // setting is the name of a raw resource in the context's package, not a file path.
            int id = resources.getIdentifier(setting, "raw", mContext.getPackageName());
            in = mContext.getResources().openRawResource(id);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "utf-8");
            // nextTag skips the prolog and whitespace to the first tag; the loop then visits every
            // event, and only payment-way start tags produce entries.
            int event = parser.nextTag();
            SparseArray<QFPaymentWayInfo> way = mPaymentWayInfos;

            while(XmlPullParser.END_DOCUMENT != event) {
                switch (event) {
                    case XmlPullParser.START_TAG : {
                        if("payment-way".equals(parser.getName())) {
                            QFPaymentWayInfo info = new QFPaymentWayInfo();
                            // A missing or non-numeric id throws; the catch below logs it and
                            // stops parsing, keeping entries already put. A repeated id replaces
                            // the earlier entry, a missing islocal reads as false, and the disable
                            // icon, enable flag and channel id are not read from XML.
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
            // The stream is closed whether parsing succeeded or failed; a failure to close is
            // ignored.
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
        // Resolves the name as a drawable in the application's package; used both for XML
        // attributes and for the fixed default names.
        int id = context.getResources().getIdentifier(str, "drawable", context.getApplicationInfo().packageName);
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    private Drawable getDrawableByResourceName(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "drawable", context.getApplicationInfo().packageName);
        return context.getResources().getDrawable(id);
    }

    /**
     * Json结构，用于描述服务器请求交互数据
     */
    public static class PayAbilities {
        /**
         * version must be non-empty for mergePayAbility to apply anything; a null payAbilities
         * list merges nothing.
         */
        public String version = "1.0";
        public ArrayList<PayAbility> payAbilities = new ArrayList<>();
    }

    /**
     * 支付能力实体
     */
    public static class PayAbility {
        /**
         * id keys the manager's table. name is used only when the id is new, and payChannelId is
         * copied onto new and non-local entries.
         */
        public int id;
        public String name;
        public int payChannelId;
    }
}
