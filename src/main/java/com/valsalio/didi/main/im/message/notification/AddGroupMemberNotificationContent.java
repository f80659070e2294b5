/*
 * Records that one member added others to a group. formatNotification puts the inviter and the
 * joined invitee names into a string resource, and parceling carries both after the base state.
 * Its content tag type, 4, is shared with the rename and create-group notifications.
 */
package com.valsalio.didi.main.im.message.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;

import java.util.List;

/**
 * inviter brought invitees into the group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class AddGroupMemberNotificationContent extends NotificationMessageContent {
    public String inviter;
    public List<String> invitees;

    public AddGroupMemberNotificationContent() {
    }

    public AddGroupMemberNotificationContent(String inviter, List<String> invitees) {
        this.inviter = inviter;
        this.invitees = invitees;
    }

    @Override
    public String formatNotification(Message message) {
        // With inviter "Ann" and invitees ["Bo", "Cy"], the resource gets "Ann" and "Bo, Cy" as
        // its two arguments.
        return str(R.string.notification_add_group_member, inviter, names(invitees));
    }

    private static String str(int resId, Object... args) {
        // Passes args in order to getString, which formats them into the resource.
        return MainApp.getContext().getString(resId, args);
    }

    private static String names(List<String> names) {
        // A null list becomes an empty string instead of reaching join.
        return names == null ? "" : TextUtils.join(", ", names);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(inviter);
        // A null list is written as a -1 length, and createStringArrayList reads it back as null.
        dest.writeStringList(invitees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected AddGroupMemberNotificationContent(Parcel in) {
        super(in);
        inviter = in.readString();
        invitees = in.createStringArrayList();
    }

    public static final Parcelable.Creator<AddGroupMemberNotificationContent> CREATOR = new Parcelable.Creator<AddGroupMemberNotificationContent>() {
        @Override
        public AddGroupMemberNotificationContent createFromParcel(Parcel in) {
            return new AddGroupMemberNotificationContent(in);
        }

        @Override
        public AddGroupMemberNotificationContent[] newArray(int size) {
            return new AddGroupMemberNotificationContent[size];
        }
    };
}
