/*
 * Holds two follow counts kept as strings, not numbers, plus a relation flag. The getters hand
 * back exactly what was set, so any parsing or formatting is up to the caller.
 */
package com.valsalio.didi.model;

/**
 * Follow counts of a user and whether the current user follows them.
 */
public class FollowCount {

    private String attention;
    private String beAttention;
    private boolean isInterrelation;

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getBeAttention() {
        return beAttention;
    }

    public void setBeAttention(String beAttention) {
        this.beAttention = beAttention;
    }

    public boolean isInterrelation() {
        return isInterrelation;
    }

    public void setInterrelation(boolean interrelation) {
        this.isInterrelation = interrelation;
    }
}
