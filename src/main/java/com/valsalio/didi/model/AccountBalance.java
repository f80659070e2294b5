package com.valsalio.didi.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Balance of one account in the red packet currency. itemType 1 marks an account that covers the
 * amount, 2 one that does not; isChecked is the chosen one and may be null.
 */
public class AccountBalance implements MultiItemEntity {

    private String currency;
    private String accountName;
    private int accountType;
    private String amount;
    private Boolean isChecked;
    private int itemType;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Boolean isChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        this.isChecked = checked;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
