package com.valsalio.didi.model;

/**
 * Public switches from the server, as "true" or "false". The defaults keep them readable before
 * the server answers: mining stays hidden.
 */
public class ParamGetBean {

    private String SHOW_MINE = "false";
    private String SHOW_WALLET = "false";

    public String getSHOW_MINE() {
        return SHOW_MINE;
    }

    public void setSHOW_MINE(String SHOW_MINE) {
        this.SHOW_MINE = SHOW_MINE;
    }

    public String getSHOW_WALLET() {
        return SHOW_WALLET;
    }

    public void setSHOW_WALLET(String SHOW_WALLET) {
        this.SHOW_WALLET = SHOW_WALLET;
    }
}
