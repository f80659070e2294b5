/*
 * Represents a message the app cannot show as any known type. It has no fields of its own, its
 * digest is a fixed string resource, and parceling carries only the base state.
 */
package com.valsalio.didi.main.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;

/**
 * A message whose type this version does not know, or whose body is missing.
 */
public class UnknownMessageContent extends MessageContent {

    public UnknownMessageContent() {
    }

    @Override
    public String digest(Message message) {
        // Every such message gets the same digest, whatever its body holds.
        return MainApp.getContext().getString(R.string.unknown_message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected UnknownMessageContent(Parcel in) {
        // With no fields of its own, only the base state is read.
        super(in);
    }

    public static final Parcelable.Creator<UnknownMessageContent> CREATOR = new Parcelable.Creator<UnknownMessageContent>() {
        @Override
        public UnknownMessageContent createFromParcel(Parcel in) {
            return new UnknownMessageContent(in);
        }

        @Override
        public UnknownMessageContent[] newArray(int size) {
            return new UnknownMessageContent[size];
        }
    };
}
