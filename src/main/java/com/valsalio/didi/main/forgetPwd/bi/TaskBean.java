package com.valsalio.didi.main.forgetPwd.bi;

/**
 * One task of the task centre lists. amount is a decimal string in currency; power is the power
 * reward; code names the screen that completes the task (see TaskUtil).
 */
public class TaskBean {

    private String code;
    private String taskName;
    private String currency;
    private String currencyIcon;
    private String amount;
    private int power;
    private boolean finished;

    public String getCode() {
        return code;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * An image url, or an SVG data URI; never null, so callers can test its content.
     */
    public String getCurrencyIcon() {
        return currencyIcon == null ? "" : currencyIcon;
    }

    public String getAmount() {
        return amount;
    }

    public int getPower() {
        return power;
    }

    public boolean isFinished() {
        return finished;
    }
}
