/*
 * A mutable value holder for one payment method: its numeric id, name and summary, text colors and
 * images for the enabled and disabled states, an enable flag, a local-ability flag and a pay
 * channel id. Setters change the object in place. clone gives a shallow copy through Object.clone,
 * so a copy shares the same Bitmap and Drawable objects as its source, while its enable flag and
 * other plain fields can be changed on their own.
 */
package com.selmetix.qfsdk.payment.way;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 支付方式信息
 */
@SuppressWarnings("WeakerAccess")
public class QFPaymentWayInfo implements Cloneable {
    private int mId;                   // 支付方式ID
    private String mName;              // 支付方式名称
    private String mSummary;           // 摘要
    private Bitmap mIcon;              // 图标
    /**
     * Kept as the string given, e.g. "#00c78f"; nothing here parses or checks it.
     */
    private String mColor;             // 状态为可用时，文本显示的颜色值，16进制RGB码
    private String mDisableColor;      // 状态为不可用时，文本显示的颜色值，16进制RGB码
    /**
     * Starts false, and the XML loaders never set it, so loaded entries begin disabled until a
     * copy or a server merge enables them.
     */
    private boolean mIsEnable = false; // 是否支持
    private Bitmap mDisableIcon;       // 禁用时的图标
    private Drawable mBackground;      // drawable: 背景图片资源
    private Drawable mDisableBackground;      // drawable: 禁用时的背景图片资源
    private boolean mIsLocalAbility;   // 是否是本地支持的能力
    private int mPayChannelId;         // 支付渠道

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        this.mIcon = icon;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public String getColor() {
        return mColor;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public void getResourceID(){

    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable Background) {
        this.mBackground = Background;
    }

    public Drawable getDisableBackground() {
        return mDisableBackground;
    }

    public void setDisableBackground(Drawable disableBackground) {
        mDisableBackground = disableBackground;
    }

    public Bitmap getDisableIcon() {
        return mDisableIcon;
    }

    public void setDisableIcon(Bitmap disableIcon) {
        mDisableIcon = disableIcon;
    }

    public String getDisableColor() {
        return mDisableColor;
    }

    public void setDisableColor(String disableColor) {
        mDisableColor = disableColor;
    }

    public boolean isLocalAbility() {
        return mIsLocalAbility;
    }

    public void setIsLocalAbility(boolean isLocalAbility) {
        mIsLocalAbility = isLocalAbility;
    }

    public int getPayChannelId() {
        return mPayChannelId;
    }

    public void setPayChannelId(int payChannelId) {
        mPayChannelId = payChannelId;
    }

    /**
     * Because the copy is shallow, setEnable on the clone leaves the source's flag alone, but
     * recycling the clone's icon recycles the source's too. The class implements Cloneable, so the
     * catch cannot run; it rethrows as AssertionError.
     */
    @Override
    public QFPaymentWayInfo clone() {
        try {
            return (QFPaymentWayInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
