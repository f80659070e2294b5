/*
 * Records who forbade or allowed copying messages, and formats the notice from the copy-forbidden
 * or copy-allowed resource string with the operator's name. A reject value of 1 picks forbidden
 * and any other value picks allowed. operator and reject are parcelled after the parent's fields
 * and read back in the same order.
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
 * operator forbade (reject 1) or allowed (reject 0) copying messages.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class RejectSendCopyMsgContent extends NotificationMessageContent {
    public String operator;
    /**
     * Only 1 counts as rejected, so 0 and any other value show the allowed text.
     */
    public int reject;

    public RejectSendCopyMsgContent() {
    }

    public RejectSendCopyMsgContent(String operator, int reject) {
        this.operator = operator;
        this.reject = reject;
    }

    @Override
    public String formatNotification(Message message) {
        return str(reject == 1 ? R.string.notification_copy_forbidden : R.string.notification_copy_allowed, operator);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(reject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads operator and then reject, the order writeToParcel writes them after the parent's data.
     */
    protected RejectSendCopyMsgContent(Parcel in) {
        super(in);
        operator = in.readString();
        reject = in.readInt();
    }

    /**
     * Android looks up this public static field to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<RejectSendCopyMsgContent> CREATOR = new Parcelable.Creator<RejectSendCopyMsgContent>() {
        @Override
        public RejectSendCopyMsgContent createFromParcel(Parcel in) {
            return new RejectSendCopyMsgContent(in);
        }

        @Override
        public RejectSendCopyMsgContent[] newArray(int size) {
            return new RejectSendCopyMsgContent[size];
        }
    };
}
