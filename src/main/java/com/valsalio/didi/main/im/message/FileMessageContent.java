/*
 * Defines the chat message content for a file, registered as content type 6. It can be built from
 * a local path, from an upload result, or from a server message body. Each constructor sets the
 * display name and size and marks the media type as FILE. The upload and server constructors also
 * serialize a JSON msgBody. The Parcel round trip adds the name and size after the superclass
 * state.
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

import java.io.File;

@ContentTag(type = 6, flag = PersistFlag.Persist_And_Count)
public class FileMessageContent extends MediaMessageContent {

    private String name;
    private int size;

    public FileMessageContent() {
    }

    /**
     * The name is the text after the last "/", so "/sdcard/docs/report.pdf" gives "report.pdf". A
     * path without "/" is used whole, because lastIndexOf returns -1. File.length() is narrowed to
     * int, and a missing file gives 0. This constructor does not build msgBody.
     */
    public FileMessageContent(String localPath) {
        File file = new File(localPath);
        this.name = localPath.substring(localPath.lastIndexOf("/") + 1);
        this.size = (int) file.length();
        this.localPath = localPath;
        mediaType = MessageContentMediaType.FILE;
    }

    public FileMessageContent(UploadMedia uploadMedia) {
        this.localPath = uploadMedia.getLocalUrl();
        this.name = uploadMedia.getFileName();
        this.size = uploadMedia.getFileSize();
        this.remoteUrl = uploadMedia.getFileUrl();

        // Maps the upload result onto the wire fields: the file URL becomes fileId, and the name,
        // number, size and content type fill fname, fileNo, fsize and format.
        MediaMsgBean mediaMsgBean = new MediaMsgBean();
        mediaMsgBean.setFileId(uploadMedia.getFileUrl());
        mediaMsgBean.setFname(uploadMedia.getFileName());
        mediaMsgBean.setFileNo(uploadMedia.getFileNo());
        mediaMsgBean.setFsize(uploadMedia.getFileSize());
        mediaMsgBean.setFormat(uploadMedia.getContentType());
        Gson gson = new Gson();
        String msg = gson.toJson(mediaMsgBean);
        this.msgBody = msg;

        mediaType = MessageContentMediaType.FILE;
    }

    /**
     * Content built from a server body has no local path. The whole body is reserialized as
     * msgBody.
     */
    public FileMessageContent(MessageResponse.MsgBodyBean body) {
        this.name = body.getFname();
        this.size = body.getFsize();
        this.remoteUrl = body.getFileId();
        Gson gson = new Gson();
        String msg = gson.toJson(body);
        this.msgBody = msg;
        mediaType = MessageContentMediaType.FILE;
    }


    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }


    /**
     * Returns the same bracketed file label for every message.
     */
    @Override
    public String digest(Message message) {
        return "[" + MainApp.getContext().getString(R.string.file) + "]";
    }


    /**
     * Writes name and then size; the Parcel constructor must read them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(this.name);
        dest.writeInt(this.size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FileMessageContent> CREATOR = new Parcelable.Creator<FileMessageContent>() {
        @Override
        public FileMessageContent createFromParcel(Parcel in) {
            return new FileMessageContent(in);
        }

        @Override
        public FileMessageContent[] newArray(int size) {
            return new FileMessageContent[size];
        }
    };

    protected FileMessageContent(Parcel in) {
        super(in);
        this.name = in.readString();
        this.size = in.readInt();
    }
}
