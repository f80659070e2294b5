package com.valsalio.didi.main.im.message;

import android.os.Parcel;

import com.valsalio.didi.model.MessageContent;

/**
 * Content with a file: localPath is the copy on this device, remoteUrl the file on the server,
 * thumbUrl and originUrl the preview and full image.
 */
public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;
    public String thumbUrl;
    public String originUrl;
    public MessageContentMediaType mediaType;

    public MediaMessageContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeString(thumbUrl);
        dest.writeString(originUrl);
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
    }

    protected MediaMessageContent(Parcel in) {
        super(in);
        localPath = in.readString();
        remoteUrl = in.readString();
        thumbUrl = in.readString();
        originUrl = in.readString();
        int tmpMediaType = in.readInt();
        mediaType = tmpMediaType == -1 ? null : MessageContentMediaType.values()[tmpMediaType];
    }
}
