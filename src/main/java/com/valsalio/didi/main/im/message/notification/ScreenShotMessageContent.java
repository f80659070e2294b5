/*
 * Records a screenshot event by an operator, and formats the notice from one of three resource
 * strings with the operator's name, chosen by type. A type of 1 gives the off text, 2 gives the
 * taken text, and 0 or any other value gives the on text. operator and type follow the parent's
 * data in the Parcel, in the order the Parcel constructor reads them.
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
 * Screenshot notice: type 0 operator turned it on, 1 turned it off, 2 operator took a screenshot.
 */
@ContentTag(type = 4, flag = PersistFlag.Persist)
public class ScreenShotMessageContent extends NotificationMessageContent {
    public String operator;
    public int type;

    public ScreenShotMessageContent() {
    }

    public ScreenShotMessageContent(String operator, int type) {
        this.operator = operator;
        this.type = type;
    }

    @Override
    public String formatNotification(Message message) {
        // 1 is tested first, then 2; every other value, 0 included, falls through to the on
        // string, so type 3 also shows on.
        int res = type == 1 ? R.string.notification_screenshot_off : type == 2 ? R.string.notification_screenshot_taken : R.string.notification_screenshot_on;
        return str(res, operator);
    }

    private static String str(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(operator);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads operator and then type after the parent's fields, matching writeToParcel.
     */
    protected ScreenShotMessageContent(Parcel in) {
        super(in);
        operator = in.readString();
        type = in.readInt();
    }

    public static final Parcelable.Creator<ScreenShotMessageContent> CREATOR = new Parcelable.Creator<ScreenShotMessageContent>() {
        @Override
        public ScreenShotMessageContent createFromParcel(Parcel in) {
            return new ScreenShotMessageContent(in);
        }

        @Override
        public ScreenShotMessageContent[] newArray(int size) {
            return new ScreenShotMessageContent[size];
        }
    };
}
