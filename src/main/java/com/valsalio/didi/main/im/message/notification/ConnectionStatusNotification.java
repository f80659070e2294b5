package com.valsalio.didi.main.im.message.notification;

/**
 * The connection state row; value is the text shown.
 */
public class ConnectionStatusNotification extends StatusNotification {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
