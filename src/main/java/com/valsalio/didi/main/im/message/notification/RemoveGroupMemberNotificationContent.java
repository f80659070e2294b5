/*
 * Records who removed which members from a group. The display names in kickedMembers feed the
 * notice text, and kickedMemberIds travels alongside them but is not used to build the text. The
 * notice fills notification_remove_group_member with the operator and the names joined by commas.
 * All three fields follow the parent's data in the Parcel in a fixed order.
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
 * operator removed members from the group; kickedMemberIds are their user ids.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class RemoveGroupMemberNotificationContent extends NotificationMessageContent {
    public String operator;
    /**
     * Display names only; these, not the ids, appear in the notice.
     */
    public List<String> kickedMembers;
    public List<String> kickedMemberIds;

    public RemoveGroupMemberNotificationContent() {
    }

    public RemoveGroupMemberNotificationContent(String operator, List<String> kickedMembers, List<String> kickedMemberIds) {
        this.operator = operator;
        this.kickedMembers = kickedMembers;
        this.kickedMemberIds = kickedMemberIds;
    }

    @Override
    public String formatNotification(Message message) {
        return str(R.string.notification_remove_group_member, operator, names(kickedMembers));
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    /**
     * Joins with a comma and a space, so ["x", "y"] gives "x, y"; a null list gives an empty
     * string.
     */
    private static String names(List<String> names) {
        return names == null ? "" : TextUtils.join(", ", names);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        // Names are written before ids, and the Parcel constructor must read them in the same
        // order or the two lists swap.
        dest.writeStringList(kickedMembers);
        dest.writeStringList(kickedMemberIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RemoveGroupMemberNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
        kickedMembers = in.createStringArrayList();
        kickedMemberIds = in.createStringArrayList();
    }

    public static final Parcelable.Creator<RemoveGroupMemberNotificationContent> CREATOR = new Parcelable.Creator<RemoveGroupMemberNotificationContent>() {
        @Override
        public RemoveGroupMemberNotificationContent createFromParcel(Parcel in) {
            return new RemoveGroupMemberNotificationContent(in);
        }

        @Override
        public RemoveGroupMemberNotificationContent[] newArray(int size) {
            return new RemoveGroupMemberNotificationContent[size];
        }
    };
}
