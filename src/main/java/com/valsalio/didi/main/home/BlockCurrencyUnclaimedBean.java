package com.valsalio.didi.main.home;

/**
 * Block currency still to be claimed for one currency: amounts as decimal strings, quantities as
 * counts of blocks (comm/block/currency/unclaimed).
 */
public class BlockCurrencyUnclaimedBean {

    private String currency;
    private String totalAmount;
    private String receivedAmount;
    private int totalQty;
    private int receivedQty;

    public String getCurrency() {
        return currency;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getReceivedAmount() {
        return receivedAmount;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public int getReceivedQty() {
        return receivedQty;
    }
}
