/*
 * Builds a voice message either from an upload or from a received body. Both paths set the VOICE
 * media type and a JSON msgBody, and keep the duration beside the MediaMessageContent fields. Only
 * the upload path knows a local file.
 */
package com.valsalio.didi.main.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.MediaMsgBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.model.UploadMedia;
import com.google.gson.Gson;

/**
 * A voice message; duration is in seconds.
 */
@ContentTag(type = 9, flag = PersistFlag.Persist_And_Count)
public class SoundMessageContent extends MediaMessageContent {
    private int duration;

    public SoundMessageContent() {
    }

    /**
     * localPath and remoteUrl come from the upload. msgBody is a MediaMsgBean that holds the file
     * url as fileId, plus the size, the content type as format, and the duration.
     */
    public SoundMessageContent(UploadMedia uploadMedia) {
        this.localPath = uploadMedia.getLocalUrl();
        this.remoteUrl = uploadMedia.getFileUrl();
        this.duration = uploadMedia.getDuration();

        MediaMsgBean mediaMsgBean = new MediaMsgBean();
        mediaMsgBean.setFileId(uploadMedia.getFileUrl());
        mediaMsgBean.setFsize(uploadMedia.getFileSize());
        mediaMsgBean.setFormat(uploadMedia.getContentType());
        mediaMsgBean.setDuration(uploadMedia.getDuration());
        this.msgBody = new Gson().toJson(mediaMsgBean);
        mediaType = MessageContentMediaType.VOICE;
    }

    /**
     * A received body has no local copy, so localPath stays null; the body itself is serialized
     * back into msgBody.
     */
    public SoundMessageContent(MessageResponse.MsgBodyBean body) {
        this.remoteUrl = body.getFileId();
        this.duration = body.getDuration();
        this.msgBody = new Gson().toJson(body);
        mediaType = MessageContentMediaType.VOICE;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * msgBody is not rebuilt, so it keeps the duration the message was made with.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String digest(Message message) {
        return "[" + MainApp.getContext().getString(R.string.voice) + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes the four urls and the media type first. The duration goes last,
        // which matches the read in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected SoundMessageContent(Parcel in) {
        super(in);
        duration = in.readInt();
    }

    public static final Parcelable.Creator<SoundMessageContent> CREATOR = new Parcelable.Creator<SoundMessageContent>() {
        @Override
        public SoundMessageContent createFromParcel(Parcel in) {
            return new SoundMessageContent(in);
        }

        @Override
        public SoundMessageContent[] newArray(int size) {
            return new SoundMessageContent[size];
        }
    };
}
