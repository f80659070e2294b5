/*
 * Holds a game currency's code and icon, both strings. The getters return what the setters stored,
 * and null until then.
 */
package com.valsalio.didi.model;

/**
 * A currency the games accept.
 */
public class GameCurrencyBean {

    private String currency;
    private String currencyIcon;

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
}
