/*
 * Records who muted or unmuted which group members, and builds the notice text from a resource
 * string, the operator and the joined member names. The mute flag picks the string: 1 gives the
 * mute text and any other value gives the unmute text. operator, mute and members are parcelled
 * after the parent's data in a fixed order, which the Parcel constructor reads back.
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
 * operator muted (mute 1) or unmuted (mute 0) members.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class GroupMemberMuteNotificationContent extends NotificationMessageContent {
    public String operator;
    /**
     * Only 1 counts as muted; 0, 2 or any other value falls to the unmute string.
     */
    public int mute;
    public List<String> members;

    public GroupMemberMuteNotificationContent() {
    }

    public GroupMemberMuteNotificationContent(String operator, int mute, List<String> members) {
        this.operator = operator;
        this.mute = mute;
        this.members = members;
    }

    @Override
    public String formatNotification(Message message) {
        return str(mute == 1 ? R.string.notification_member_mute : R.string.notification_member_unmute, operator, names(members));
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    /**
     * Joins with a comma and a space, so ["x", "y"] gives "x, y"; null gives an empty string, so
     * the format never receives a null list.
     */
    private static String names(List<String> names) {
        return names == null ? "" : TextUtils.join(", ", names);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(mute);
        // A null list is written as a marker that createStringArrayList turns back into null,
        // which names then handles.
        dest.writeStringList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GroupMemberMuteNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
        mute = in.readInt();
        members = in.createStringArrayList();
    }

    public static final Parcelable.Creator<GroupMemberMuteNotificationContent> CREATOR = new Parcelable.Creator<GroupMemberMuteNotificationContent>() {
        @Override
        public GroupMemberMuteNotificationContent createFromParcel(Parcel in) {
            return new GroupMemberMuteNotificationContent(in);
        }

        @Override
        public GroupMemberMuteNotificationContent[] newArray(int size) {
            return new GroupMemberMuteNotificationContent[size];
        }
    };
}
