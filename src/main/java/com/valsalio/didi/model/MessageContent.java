package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.message.MessageContentType;

/**
 * Body of a chat message. msgBody holds the JSON body sent to the server as "msgBody"; the wire
 * msgType comes from the subclass's @ContentTag.
 */
public abstract class MessageContent implements Parcelable {
    protected String msgBody;

    public MessageContent() {
    }

    public String getMsgBody() {
        return msgBody;
    }

    /**
     * The msgType of this content, read from its @ContentTag; 0 when the class has none.
     */
    public int getType() {
        ContentTag tag = getClass().getAnnotation(ContentTag.class);
        return tag == null ? MessageContentType.ContentType_Unknown : tag.type();
    }

    /**
     * Short text for the conversation list and notifications.
     */
    public abstract String digest(Message message);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgBody);
    }

    protected MessageContent(Parcel in) {
        msgBody = in.readString();
    }
}
