package com.valsalio.didi.model;

/**
 * Counts for the mine map and the deposit a mine can use. Callers read the fields directly.
 */
public class InviteFrendsBean {

    public String mineNumber;
    public String mineralNumber;
    public String minerNumber;
    public String canUse;
}
