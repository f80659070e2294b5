/*
 * Records who made group members admins or took admin rights away, and formats the notice from a
 * resource string, the operator and the members' names joined by commas. A set value of 1 picks
 * the set string and any other value the remove string. operator, set and members follow the
 * parent's data in the Parcel, in the order the Parcel constructor reads them.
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
 * operator made members group admins (set 1) or removed them as admins (set 0).
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class GroupSetManagerChatNotificationContent extends NotificationMessageContent {
    public String operator;
    /**
     * Compared only with 1; 0 or any other value gives the remove-admin text.
     */
    public int set;
    public List<String> members;

    public GroupSetManagerChatNotificationContent() {
    }

    public GroupSetManagerChatNotificationContent(String operator, int set, List<String> members) {
        this.operator = operator;
        this.set = set;
        this.members = members;
    }

    @Override
    public String formatNotification(Message message) {
        return str(set == 1 ? R.string.notification_set_manager : R.string.notification_remove_manager, operator, names(members));
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    /**
     * ["x", "y"] becomes "x, y" and an empty list becomes an empty string; a null list also gives
     * an empty string.
     */
    private static String names(List<String> names) {
        return names == null ? "" : TextUtils.join(", ", names);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(set);
        dest.writeStringList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createStringArrayList returns a new list, or null when a null list was written.
     */
    protected GroupSetManagerChatNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
        set = in.readInt();
        members = in.createStringArrayList();
    }

    public static final Parcelable.Creator<GroupSetManagerChatNotificationContent> CREATOR = new Parcelable.Creator<GroupSetManagerChatNotificationContent>() {
        @Override
        public GroupSetManagerChatNotificationContent createFromParcel(Parcel in) {
            return new GroupSetManagerChatNotificationContent(in);
        }

        @Override
        public GroupSetManagerChatNotificationContent[] newArray(int size) {
            return new GroupSetManagerChatNotificationContent[size];
        }
    };
}
