/*
 * Holds the name of who dismissed a group and turns it into the chat's notice text by filling the
 * notification_dismiss_group string with that name. The single field is written to a Parcel after
 * the parent's data and read back in that order, so the object can pass between Android
 * components.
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
 * operator dismissed the group.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class DismissGroupNotificationContent extends NotificationMessageContent {
    /**
     * Filled into the resource string as its only format argument; a null value reaches the
     * formatter unchanged.
     */
    public String operator;

    public DismissGroupNotificationContent() {
    }

    public DismissGroupNotificationContent(String operator) {
        this.operator = operator;
    }

    @Override
    public String formatNotification(Message message) {
        return str(R.string.notification_dismiss_group, operator);
    }

    /**
     * Looks up resId through the app's context and formats it with args, so the text comes from
     * the current locale's resources.
     */
    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the order writeToParcel writes: the parent's fields first, then operator.
     */
    protected DismissGroupNotificationContent(Parcel in) {
        super(in);
        operator = in.readString();
    }

    /**
     * Android needs this public static field to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<DismissGroupNotificationContent> CREATOR = new Parcelable.Creator<DismissGroupNotificationContent>() {
        @Override
        public DismissGroupNotificationContent createFromParcel(Parcel in) {
            return new DismissGroupNotificationContent(in);
        }

        @Override
        public DismissGroupNotificationContent[] newArray(int size) {
            return new DismissGroupNotificationContent[size];
        }
    };
}
