package com.valsalio.didi.model;

/**
 * Computing power the user can still spend on mines.
 */
public class UsablePowerBean {

    private int usablePower;

    public int getUsablePower() {
        return usablePower;
    }

    public void setUsablePower(int usablePower) {
        this.usablePower = usablePower;
    }
}
