package com.valsalio.didi.model;

/**
 * What the user holds of a game currency, as text.
 */
public class CurrencyAmountBean {

    private String currency;
    private String amount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
