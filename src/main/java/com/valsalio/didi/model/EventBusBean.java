package com.valsalio.didi.model;

/**
 * EventBus message that carries only a code; subscribers branch on it.
 */
public class EventBusBean {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public EventBusBean(int code) {
        this.code = code;
    }
}
