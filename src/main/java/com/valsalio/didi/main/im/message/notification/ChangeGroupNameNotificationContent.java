/*
 * Records that a member renamed a group. formatNotification fills a string resource with the
 * operator, and parceling carries the operator after the base state. It shares content tag type 4
 * with the other group notifications.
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
 * operator renamed the group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class ChangeGroupNameNotificationContent extends NotificationMessageContent {
    public String operator;

    /**
     * Leaves operator null; formatting then shows it as "null".
     */
    public ChangeGroupNameNotificationContent() {
    }

    public ChangeGroupNameNotificationContent(String operator) {
        this.operator = operator;
    }

    @Override
    public String formatNotification(Message message) {
        // With operator "Ann", the resource is formatted with "Ann"; a null operator shows as
        // "null" in the text.
        return str(R.string.notification_change_group_name, operator);
    }

    /**
     * Forwards args to getString, which formats them into the resource in order.
     */
    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state, in the slot the parcel constructor reads.
        dest.writeString(operator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ChangeGroupNameNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild the notification from a Parcel.
     */
    public static final Parcelable.Creator<ChangeGroupNameNotificationContent> CREATOR = new Parcelable.Creator<ChangeGroupNameNotificationContent>() {
        @Override
        public ChangeGroupNameNotificationContent createFromParcel(Parcel in) {
            return new ChangeGroupNameNotificationContent(in);
        }

        @Override
        public ChangeGroupNameNotificationContent[] newArray(int size) {
            return new ChangeGroupNameNotificationContent[size];
        }
    };
}
