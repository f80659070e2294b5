package com.valsalio.didi.model;

/**
 * A reward waiting to be collected: its cycle (what sendReqCollectCurrency sends as bId), amount
 * and currency (BTC when empty).
 */
public class RewardBean {

    private String cycle;
    private String amount;
    private String currency;

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public RewardBean(String cycle, String amount) {
        this.cycle = cycle;
        this.amount = amount;
    }
}
