/*
 * Pairs a user id with that user's RSA public key, both held as strings exactly as set.
 */
package com.valsalio.didi.model;

/**
 * A user's RSA public key.
 */
public class RsaBean {

    private String userId;
    private String rsaPub;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRsaPub() {
        return rsaPub;
    }

    public void setRsaPub(String rsaPub) {
        this.rsaPub = rsaPub;
    }
}
