/*
 * Records who turned the whole-group mute on or off, and formats the notice from one of two
 * resource strings with the operator's name. A mute equal to 1 picks the on string; every other
 * value picks off. operator and mute follow the parent's data in the Parcel, in the order the
 * Parcel constructor reads them.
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
 * operator muted (mute 1) or unmuted (mute 0) the whole group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class GroupMuteNotificationContent extends NotificationMessageContent {
    public String operator;
    public int mute;

    public GroupMuteNotificationContent() {
    }

    public GroupMuteNotificationContent(String operator, int mute) {
        this.operator = operator;
        this.mute = mute;
    }

    @Override
    public String formatNotification(Message message) {
        // A mute of 0, or any value other than 1 such as 2, shows the off text.
        return str(mute == 1 ? R.string.notification_group_mute_on : R.string.notification_group_mute_off, operator);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    /**
     * Parent data goes first so that the parent's Parcel constructor, called by super(in), reads
     * its own fields before operator and mute.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(mute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GroupMuteNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
        mute = in.readInt();
    }

    public static final Parcelable.Creator<GroupMuteNotificationContent> CREATOR = new Parcelable.Creator<GroupMuteNotificationContent>() {
        @Override
        public GroupMuteNotificationContent createFromParcel(Parcel in) {
            return new GroupMuteNotificationContent(in);
        }

        @Override
        public GroupMuteNotificationContent[] newArray(int size) {
            return new GroupMuteNotificationContent[size];
        }
    };
}
