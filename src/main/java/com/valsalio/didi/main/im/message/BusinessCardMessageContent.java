/*
 * Defines the chat message content for a business card, registered as content type 15. The
 * five-argument constructor stores the card fields and serializes them into msgBody as a JSON
 * object with the keys id, name, type, code and msgUrl. The Parcel constructor and writeToParcel
 * round-trip the superclass state, then the same five strings in one fixed order. digest returns a
 * localized card label in square brackets.
 */
package com.valsalio.didi.main.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

@ContentTag(type = 15, flag = PersistFlag.Persist_And_Count)
public class BusinessCardMessageContent extends MessageContent {
    private String cardId;
    private String name;
    private String code;
    private String cardType;
    private String headUrl;

    /**
     * Leaves every card field and msgBody unset; callers fill the fields through the setters.
     */
    public  BusinessCardMessageContent(){

    }

    /**
     * The argument order puts cardType before code, which differs from the field order. headUrl
     * goes into the JSON under the key msgUrl, and cardId goes under id.
     */
    public BusinessCardMessageContent(String cardId, String name, String cardType, String code, String headUrl) {
        this.cardId = cardId;
        this.name = name;
        this.cardType = cardType;
        this.code = code;
        this.headUrl = headUrl;

        Map<String, String> map = new HashMap<>();
        map.put("id",cardId);
        map.put("name", name);
        map.put("type",cardType);
        map.put("code", code);
        map.put("msgUrl",headUrl);

        Gson gson = new Gson();
        String alertData = gson.toJson(map);
        // The setters below change only the fields. msgBody keeps the JSON built here.
        msgBody = alertData;
    }


    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Ignores the message argument and always returns the same label, for example "[" + card
     * string + "]".
     */
    @Override
    public String digest(Message message) {
        return "[" + MainApp.getContext().getString(R.string.card) + "]";
    }

    public static final Parcelable.Creator<BusinessCardMessageContent> CREATOR = new Parcelable.Creator<BusinessCardMessageContent>() {
        @Override
        public BusinessCardMessageContent createFromParcel(Parcel in) {
            return new BusinessCardMessageContent(in);
        }

        @Override
        public BusinessCardMessageContent[] newArray(int size) {
            return new BusinessCardMessageContent[size];
        }
    };

    /**
     * The write order here must match the read order in the Parcel constructor: cardId, name,
     * cardType, code, headUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(cardId);
        dest.writeString(name);
        dest.writeString(cardType);
        dest.writeString(code);
        dest.writeString(headUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the superclass part first, then the five strings in the order writeToParcel wrote
     * them.
     */
    protected BusinessCardMessageContent(Parcel in) {
        super(in);
        cardId  = in.readString();
        name = in.readString();
        cardType = in.readString();
        code = in.readString();
        headUrl = in.readString();
    }

}
