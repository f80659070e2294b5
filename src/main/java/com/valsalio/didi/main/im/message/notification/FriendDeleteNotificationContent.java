/*
 * Carries a finished tip telling the user a friend removed them, and shows it unchanged as the
 * notice text with no resource lookup. The tip string is parcelled after the parent's fields and
 * read back in that order.
 */
package com.valsalio.didi.main.im.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;

/**
 * The tip that a friend removed this user.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class FriendDeleteNotificationContent extends NotificationMessageContent {
    public String tip;

    public FriendDeleteNotificationContent() {
    }

    public FriendDeleteNotificationContent(String tip) {
        this.tip = tip;
    }

    /**
     * Returns tip as stored; if it was never set, or came back null from the Parcel, the notice
     * text is null.
     */
    @Override
    public String formatNotification(Message message) {
        return tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the parent's fields first, then tip, mirroring writeToParcel; changing one order
     * without the other shifts every field.
     */
    protected FriendDeleteNotificationContent(Parcel in) {
        super(in);
        tip = in.readString();
    }

    public static final Parcelable.Creator<FriendDeleteNotificationContent> CREATOR = new Parcelable.Creator<FriendDeleteNotificationContent>() {
        @Override
        public FriendDeleteNotificationContent createFromParcel(Parcel in) {
            return new FriendDeleteNotificationContent(in);
        }

        @Override
        public FriendDeleteNotificationContent[] newArray(int size) {
            return new FriendDeleteNotificationContent[size];
        }
    };
}
