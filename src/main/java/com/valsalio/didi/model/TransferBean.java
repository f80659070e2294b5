package com.valsalio.didi.model;

/**
 * Balance that can be moved out of one account, as text.
 */
public class TransferBean {

    private String currency;
    private String balance;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
