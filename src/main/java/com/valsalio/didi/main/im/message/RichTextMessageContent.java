/*
 * Describes a shared link card. The five-argument constructor keeps the title, card type, image,
 * url and source, and packs the same values into msgBody as JSON. The chat list shows the title as
 * the digest, and parceling carries the five fields after the base state in a fixed order.
 */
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
 * A link card: title, image and source of a shared page. cardType "1" is a blog, whose url is the
 * blog id; other types open url in the web view.
 */
@ContentTag(type = 14, flag = PersistFlag.Persist_And_Count)
public class RichTextMessageContent extends MessageContent {
    private String title;
    private String cardType;
    private String imgUrl;
    private String url;
    private String source;

    public RichTextMessageContent() {
    }

    public RichTextMessageContent(String title, String cardType, String imgUrl, String url, String source) {
        this.title = title;
        this.cardType = cardType;
        this.imgUrl = imgUrl;
        this.url = url;
        this.source = source;
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        // The body names the card type "type", unlike the field.
        map.put("type", cardType);
        map.put("imgUrl", imgUrl);
        map.put("url", url);
        map.put("source", source);
        msgBody = new Gson().toJson(map);
    }

    public String getTitle() {
        return title;
    }

    public String getCardType() {
        return cardType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String digest(Message message) {
        // A card whose title is null yields a null digest.
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields follow the base state in the order title, cardType, imgUrl, url, source. The
        // parcel constructor reads them in the same order, so any change here needs the same
        // change there.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(cardType);
        dest.writeString(imgUrl);
        dest.writeString(url);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings in a Parcel carry no names, so reading out of order would put, for example, the url
     * into imgUrl.
     */
    protected RichTextMessageContent(Parcel in) {
        super(in);
        title = in.readString();
        cardType = in.readString();
        imgUrl = in.readString();
        url = in.readString();
        source = in.readString();
    }

    /**
     * CREATOR is the static field Android reads to rebuild the card from a Parcel.
     */
    public static final Parcelable.Creator<RichTextMessageContent> CREATOR = new Parcelable.Creator<RichTextMessageContent>() {
        @Override
        public RichTextMessageContent createFromParcel(Parcel in) {
            return new RichTextMessageContent(in);
        }

        @Override
        public RichTextMessageContent[] newArray(int size) {
            return new RichTextMessageContent[size];
        }
    };
}
