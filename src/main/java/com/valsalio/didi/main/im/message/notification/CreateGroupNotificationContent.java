/*
 * Records that a member created a group. formatNotification fills a string resource with the
 * creator, and parceling carries the creator after the base state. Content tag type 4 is shared
 * with the add-member and rename notifications.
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
 * creator made the group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class CreateGroupNotificationContent extends NotificationMessageContent {
    public String creator;

    /**
     * Leaves creator null; formatting then shows it as "null".
     */
    public CreateGroupNotificationContent() {
    }

    public CreateGroupNotificationContent(String creator) {
        this.creator = creator;
    }

    @Override
    public String formatNotification(Message message) {
        // With creator "Ann", the resource is formatted with "Ann"; a null creator shows as
        // "null".
        return str(R.string.notification_create_group, creator);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write must stay in the order the parcel constructor reads.
        dest.writeString(creator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected CreateGroupNotificationContent(Parcel in) {
        super(in);
        creator = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild the notification from a Parcel.
     */
    public static final Parcelable.Creator<CreateGroupNotificationContent> CREATOR = new Parcelable.Creator<CreateGroupNotificationContent>() {
        @Override
        public CreateGroupNotificationContent createFromParcel(Parcel in) {
            return new CreateGroupNotificationContent(in);
        }

        @Override
        public CreateGroupNotificationContent[] newArray(int size) {
            return new CreateGroupNotificationContent[size];
        }
    };
}
