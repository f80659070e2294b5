/*
 * A plain holder of two int fields, each read and written through its own getter and setter; both
 * stay 0 until set.
 */
package com.valsalio.didi.model;

/**
 * The user's level and computing power.
 */
public class UserLevelBean {

    private int userLevel;
    private int userPower;

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getUserPower() {
        return userPower;
    }

    public void setUserPower(int userPower) {
        this.userPower = userPower;
    }
}
