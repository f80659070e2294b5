/*
 * Pairs a red packet id with its status name so the pair can cross activity boundaries through
 * Android's Parcel. writeToParcel writes the two strings, and the Parcel constructor, reached
 * through CREATOR, reads them back.
 */
package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one red packet. redPacketStatus holds the name of a RedPacketStatusType constant
 * (isOK, isReceived, isExpired, isEnd). Parcelable, so it can travel in an intent extra.
 */
public class RedPacketStatus implements Parcelable {

    private String redPacketId;
    private String redPacketStatus;

    public String getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public String getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(String redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }

    public RedPacketStatus() {
    }

    protected RedPacketStatus(Parcel in) {
        // Reads in the same order writeToParcel writes; swapping either pair of lines would give
        // each field the other's value.
        redPacketId = in.readString();
        redPacketStatus = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketId);
        dest.writeString(redPacketStatus);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public
     * static final.
     */
    public static final Creator<RedPacketStatus> CREATOR = new Creator<RedPacketStatus>() {
        @Override
        public RedPacketStatus createFromParcel(Parcel in) {
            return new RedPacketStatus(in);
        }

        @Override
        public RedPacketStatus[] newArray(int size) {
            return new RedPacketStatus[size];
        }
    };
}
