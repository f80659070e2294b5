package com.valsalio.didi.main.im.message;

/**
 * State of a message: the send states, Played for heard voice messages, and the states a red
 * packet takes once tapped. value() is what the store keeps in msg_status.
 */
public enum MessageStatus {
    Sending(0),
    Sent(1),
    Send_Failure(2),
    Played(3),
    Recevied(4),
    End(5),
    Expired(6),
    Clicked(7);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The status stored as the given value; an unknown value reads as Sent.
     */
    public static MessageStatus status(int status) {
        for (MessageStatus messageStatus : values()) {
            if (messageStatus.value == status) {
                return messageStatus;
            }
        }
        return Sent;
    }
}
