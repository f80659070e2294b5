/*
 * Pairs a currency name with a profit amount, both stored as Strings with plain accessors, so
 * profit must be parsed before any arithmetic.
 */
package com.valsalio.didi.model;

/**
 * Mining profit in one currency, as text.
 */
public class HomeMiningStatusBean {

    private String currency;
    private String profit;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
