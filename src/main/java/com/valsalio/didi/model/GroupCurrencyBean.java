package com.valsalio.didi.model;

/**
 * A currency a group can use, with its icon; isSelect marks the chosen one.
 */
public class GroupCurrencyBean {

    private String currency;
    private String currencyIcon;
    private boolean isSelect;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyIcon() {
        return currencyIcon;
    }

    public void setCurrencyIcon(String currencyIcon) {
        this.currencyIcon = currencyIcon;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }
}
