/*
 * Carries a red packet in a chat. The two-argument constructor keeps moneyId and remark and also
 * packs them into msgBody as JSON, the form sent as the body. Parceling writes the base state
 * first and then the two fields, and the parcel constructor reads them back in that order.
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

/**
 * A red packet message: moneyId names the packet on the red packet server, remark is the greeting.
 */
@ContentTag(type = 7, flag = PersistFlag.Persist_And_Count)
public class RedPacketMessageContent extends MessageContent {
    private String moneyId;
    private String remark;

    public RedPacketMessageContent() {
    }

    public RedPacketMessageContent(String moneyId, String remark) {
        this.moneyId = moneyId;
        this.remark = remark;
        Map<String, String> map = new HashMap<>();
        map.put("moneyId", moneyId);
        map.put("remark", remark);
        // With moneyId "m1" and remark "hi", the body is a JSON object with the keys moneyId and
        // remark; the key order follows the HashMap.
        msgBody = new Gson().toJson(map);
    }

    public String getMoneyId() {
        return moneyId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Only the field changes; msgBody keeps the remark it was built with.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String digest(Message message) {
        // The greeting is left out, so every red packet reads as the money label in brackets.
        return "[" + MainApp.getContext().getString(R.string.money) + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in the order the parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(moneyId);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RedPacketMessageContent(Parcel in) {
        super(in);
        moneyId = in.readString();
        remark = in.readString();
    }

    public static final Parcelable.Creator<RedPacketMessageContent> CREATOR = new Parcelable.Creator<RedPacketMessageContent>() {
        @Override
        public RedPacketMessageContent createFromParcel(Parcel in) {
            return new RedPacketMessageContent(in);
        }

        @Override
        public RedPacketMessageContent[] newArray(int size) {
            return new RedPacketMessageContent[size];
        }
    };
}
