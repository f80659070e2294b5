package com.valsalio.didi.main.im.viewholder;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.valsalio.didi.main.im.message.notification.StatusNotification;

/**
 * Base of the status rows above the conversation list. Subclasses name their notification class
 * with @StatusNotificationType and their layout with @LayoutRes.
 */
public abstract class StatusNotificationViewHolder {
    protected Fragment fragment;

    public StatusNotificationViewHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onBind(View parent, StatusNotification statusNotification);
}
