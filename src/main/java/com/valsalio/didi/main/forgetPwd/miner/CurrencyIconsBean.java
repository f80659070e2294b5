package com.valsalio.didi.main.forgetPwd.miner;

/**
 * A currency that can be mined and its icon (comm/currencies/icons).
 */
public class CurrencyIconsBean {

    private String currency;
    private String icon;

    public String getCurrency() {
        return currency;
    }

    /**
     * An image url, or an SVG data URI; never null, so callers can test its content.
     */
    public String getIcon() {
        return icon == null ? "" : icon;
    }
}
