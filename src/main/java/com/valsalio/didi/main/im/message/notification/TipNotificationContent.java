/*
 * Carries a tip text that is already complete and shows it unchanged as the notice, with no
 * resource lookup or formatting. The tip is parcelled after the parent's fields and read back in
 * the same order.
 */
package com.valsalio.didi.main.im.message.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;

/**
 * A ready-made tip text.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class TipNotificationContent extends NotificationMessageContent {
    public String tip;

    public TipNotificationContent() {
    }

    public TipNotificationContent(String tip) {
        this.tip = tip;
    }

    /**
     * Returns tip as it is; a tip that was never set, or was null in the Parcel, yields a null
     * notice text.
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

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected TipNotificationContent(Parcel in) {
        super(in);
        tip = in.readString();
    }

    public static final Parcelable.Creator<TipNotificationContent> CREATOR = new Parcelable.Creator<TipNotificationContent>() {
        @Override
        public TipNotificationContent createFromParcel(Parcel in) {
            return new TipNotificationContent(in);
        }

        @Override
        public TipNotificationContent[] newArray(int size) {
            return new TipNotificationContent[size];
        }
    };
}
