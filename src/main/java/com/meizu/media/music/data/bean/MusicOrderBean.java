/*
 * A purchasable order item, such as a membership plan. Callers fill it through public fields or
 * setters, and it sorts by category first and then by validity days.
 */
package com.meizu.media.music.data.bean;

import java.math.BigDecimal;

public class MusicOrderBean implements Comparable<MusicOrderBean> {
    public int mId; //商品Id
    public String mName; //名称
    public String mRemark; //备注
    public int mVip;
    public int mNumber;
    public int mValidityDay;
    /**
     * mOldPrice and mPriceChanged have no setter, so callers assign these public fields directly.
     */
    public BigDecimal mOldPrice;
    public BigDecimal mPrice;
    public boolean mPriceChanged;
    public int mType; //商品分类
    public String mTypeName; //商品分类对应的名称
    public int mListenRate;
    public int mDownloadRate;
    public long mStartDate;
    public long mEndDate;
    public String mDifferPrice; //补差用的价格信息，描述用
    public String mUpgrade;
    public boolean mRemind;

    public static final int COMBO_EXPIRE = 2;

    public boolean isRemind() {
        return mRemind;
    }

    public void setRemind(boolean remind) {
        mRemind = remind;
    }

    public int getVip() {
        return mVip;
    }

    public void setVip(int vip) {
        mVip = vip;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public void setValidityDay(int validityDay) {
        mValidityDay = validityDay;
    }

    public void setPrice(BigDecimal price) {
        mPrice = price;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public void setListenRate(int listenRate) {
        mListenRate = listenRate;
    }

    public void setDownloadRate(int downloadRate) {
        mDownloadRate = downloadRate;
    }

    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public void setDifferPrice(String differPrice) {
        mDifferPrice = differPrice;
    }

    public void setUpgrade(String upgrade) {
        mUpgrade = upgrade;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Sorts ascending by mType and breaks ties by mValidityDay. For example, type 1 sorts before
     * type 2, and within one type a 30-day item against a 90-day one gives 30 - 90 = -60, so the
     * shorter plan comes first.
     */
    @Override
    public int compareTo(MusicOrderBean another) {
        if (mType != another.mType) {
            return mType - another.mType;
        }
        return mValidityDay - another.mValidityDay;
    }

}
