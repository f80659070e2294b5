/*
 * Holds one order's number, currency and amount as strings, plus a status int. The amount stays
 * text, so this class does no rounding. The status is passed through without any check on its
 * value.
 */
package com.valsalio.didi.model;

/**
 * A game payment order.
 */
public class GameOrderBean {

    private String orderNo;
    private String currency;
    private String amount;
    private int status;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
