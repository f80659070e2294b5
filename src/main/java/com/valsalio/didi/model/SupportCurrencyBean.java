/*
 * Describes one selectable currency with its enabled flag, min and max limits, an icon and an
 * isChecked selection flag, and can be passed through a Parcel. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order: currency, enable, min, max,
 * currencyIcon, isChecked. That order differs from the declaration order, so it has to be kept in
 * step by hand.
 */
package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportCurrencyBean  implements Parcelable {
    private boolean isChecked;
    private String currency;
    private boolean enable;
    /**
     * The limits are strings; nothing here parses them or checks that min is at most max.
     */
    private String min;
    private String max;
    private String currencyIcon;//币种图标

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getCurrencyIcon() {
        // A missing icon is returned as "" so callers can use the result without a null check; the
        // setter still stores null as given.
        if(currencyIcon == null){
            return "";
        }
        return currencyIcon;
    }

    public void setCurrencyIcon(String currencyIcon) {
        this.currencyIcon = currencyIcon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }



    public SupportCurrencyBean() {

    }

    protected SupportCurrencyBean(Parcel in) {
        currency = in.readString();
        enable = in.readByte() != 0;
        min = in.readString();
        max = in.readString();
        currencyIcon = in.readString();
        isChecked = in.readByte() != 0;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        // Booleans go out as a single byte, and the constructor reads any nonzero byte back as
        // true.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(min);
        dest.writeString(max);
        dest.writeString(currencyIcon);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    public static final Creator<SupportCurrencyBean> CREATOR = new Creator<SupportCurrencyBean>() {
        @Override
        public SupportCurrencyBean createFromParcel(Parcel in) {
            return new SupportCurrencyBean(in);
        }

        @Override
        public SupportCurrencyBean[] newArray(int size) {
            return new SupportCurrencyBean[size];
        }
    };
}
