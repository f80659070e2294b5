package com.valsalio.didi.main.im.message.notification;

import android.os.Parcel;

import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;

/**
 * A line the chat shows in the middle instead of a bubble: friend and group events built from a
 * notice's fromType. formatNotification gives its text.
 */
public abstract class NotificationMessageContent extends MessageContent {

    public NotificationMessageContent() {
    }

    public abstract String formatNotification(Message message);

    @Override
    public String digest(Message message) {
        return formatNotification(message);
    }

    protected NotificationMessageContent(Parcel in) {
        super(in);
    }
}
