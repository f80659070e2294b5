/*
 * Records who forbade or allowed private chats between group members, and formats the notice from
 * the matching resource string with the operator's name. A forbidden value of 1 selects the
 * forbidden text and any other value the allowed text. operator and forbidden are parcelled after
 * the parent's fields and read back in the same order.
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
 * operator forbade (forbidden 1) or allowed (forbidden 0) private chats between members.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class GroupPrivateChatNotificationContent extends NotificationMessageContent {
    public String operator;
    /**
     * Treated as a flag compared only with 1; a value such as 2 reads as allowed.
     */
    public int forbidden;

    public GroupPrivateChatNotificationContent() {
    }

    public GroupPrivateChatNotificationContent(String operator, int forbidden) {
        this.operator = operator;
        this.forbidden = forbidden;
    }

    @Override
    public String formatNotification(Message message) {
        return str(forbidden == 1 ? R.string.notification_private_chat_forbidden : R.string.notification_private_chat_allowed, operator);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(forbidden);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads operator and then forbidden, matching writeToParcel; swapping the string and the int
     * would misread the stream.
     */
    protected GroupPrivateChatNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
        forbidden = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and typed arrays of this class from a Parcel.
     */
    public static final Parcelable.Creator<GroupPrivateChatNotificationContent> CREATOR = new Parcelable.Creator<GroupPrivateChatNotificationContent>() {
        @Override
        public GroupPrivateChatNotificationContent createFromParcel(Parcel in) {
            return new GroupPrivateChatNotificationContent(in);
        }

        @Override
        public GroupPrivateChatNotificationContent[] newArray(int size) {
            return new GroupPrivateChatNotificationContent[size];
        }
    };
}
