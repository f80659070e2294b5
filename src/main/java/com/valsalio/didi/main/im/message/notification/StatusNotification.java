package com.valsalio.didi.main.im.message.notification;

/**
 * A status row shown above the conversation list; its view holder is picked by
 * @StatusNotificationType.
 */
public abstract class StatusNotification {
}
