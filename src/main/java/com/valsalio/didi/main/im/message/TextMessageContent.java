package com.valsalio.didi.main.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A text message. content is the plain text shown; msgBody carries the text as sent, which
 * encodeContent replaces by its encrypted form before sending.
 */
@ContentTag(type = 1, flag = PersistFlag.Persist_And_Count)
public class TextMessageContent extends MessageContent {
    private String content;
    /** the translation is shown instead of the text */
    public boolean translation;
    public String traslationText;

    public TextMessageContent() {
    }

    public TextMessageContent(String content) {
        this.content = content;
        encodeContent(content);
    }

    public String getContent() {
        return content;
    }

    /**
     * Puts text into the body sent as msgBody; content is left as it is.
     */
    public void encodeContent(String text) {
        Map<String, String> map = new HashMap<>();
        map.put("text", text);
        msgBody = new Gson().toJson(map);
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeByte(translation ? (byte) 1 : (byte) 0);
        dest.writeString(traslationText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected TextMessageContent(Parcel in) {
        super(in);
        content = in.readString();
        translation = in.readByte() != 0;
        traslationText = in.readString();
    }

    public static final Parcelable.Creator<TextMessageContent> CREATOR = new Parcelable.Creator<TextMessageContent>() {
        @Override
        public TextMessageContent createFromParcel(Parcel in) {
            return new TextMessageContent(in);
        }

        @Override
        public TextMessageContent[] newArray(int size) {
            return new TextMessageContent[size];
        }
    };
}
