/*
 * Holds the name of the member who left a group and turns it into the notice text by filling the
 * notification_quit_group string with that name. The one field is parcelled after the parent's
 * data and read back in the same order, so the notice can pass between Android components.
 */
package com.valsalio.didi.main.im.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;

/**
 * member left the group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class QuitGroupNotificationContent extends NotificationMessageContent {
    /**
     * The only format argument; this is the person who left, not an operator acting on someone
     * else.
     */
    public String member;

    public QuitGroupNotificationContent() {
    }

    public QuitGroupNotificationContent(String member) {
        this.member = member;
    }

    @Override
    public String formatNotification(Message message) {
        return str(R.string.notification_quit_group, member);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(member);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super(in) must run first because the parent's fields come first in the Parcel.
     */
    protected QuitGroupNotificationContent(Parcel in) {
        super(in);
        member = in.readString();
    }

    public static final Parcelable.Creator<QuitGroupNotificationContent> CREATOR = new Parcelable.Creator<QuitGroupNotificationContent>() {
        @Override
        public QuitGroupNotificationContent createFromParcel(Parcel in) {
            return new QuitGroupNotificationContent(in);
        }

        @Override
        public QuitGroupNotificationContent[] newArray(int size) {
            return new QuitGroupNotificationContent[size];
        }
    };
}
