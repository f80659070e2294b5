package com.valsalio.didi.main.im.message;

/**
 * Send (0) for messages of this user, Receive (1) for the others'. The value equals the ordinal,
 * as the server's msgDirection is read through values().
 */
public enum MessageDirection {
    Send(0),
    Receive(1);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MessageDirection direction(int direction) {
        return direction == Receive.value ? Receive : Send;
    }

    public static MessageDirection direction(boolean isMe) {
        return isMe ? Send : Receive;
    }
}
