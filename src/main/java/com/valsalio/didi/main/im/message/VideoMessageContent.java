/*
 * Builds a video message from an upload bean or from a received body, setting remoteUrl, thumbUrl,
 * localPath, a JSON msgBody and the VIDEO type. getThumbnail makes a preview from the local file
 * when one exists. Parceling uses the base class fields alone.
 */
package com.valsalio.didi.main.im.message;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.model.MediaMsgBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageResponse;
import com.google.gson.Gson;

import java.io.File;

/**
 * A video message: remoteUrl is the video, thumbUrl its uploaded first frame.
 */
@ContentTag(type = 10, flag = PersistFlag.Persist_And_Count)
public class VideoMessageContent extends MediaMessageContent {

    public VideoMessageContent() {
    }

    public VideoMessageContent(MediaMsgBean mediaMsgBean) {
        this.localPath = mediaMsgBean.getLocalUrl();
        this.remoteUrl = mediaMsgBean.getFileId();
        MediaMsgBean.FirstFrameBean firstFrame = mediaMsgBean.getFirstFrame();
        // Without a first frame, thumbUrl stays null.
        if (firstFrame != null) {
            this.thumbUrl = firstFrame.getMediaCondenseId();
        }
        this.msgBody = new Gson().toJson(mediaMsgBean);
        mediaType = MessageContentMediaType.VIDEO;
    }

    public VideoMessageContent(MessageResponse.MsgBodyBean body) {
        // An empty or null fileId falls back to mediaId; for example, fileId "" and mediaId "v1"
        // give remoteUrl "v1".
        this.remoteUrl = TextUtils.isEmpty(body.getFileId()) ? body.getMediaId() : body.getFileId();
        MessageResponse.MsgBodyBean.FirstFrameBean firstFrame = body.getFirstFrame();
        // With no firstFrame object, the body's own condensed id becomes the thumbnail.
        this.thumbUrl = firstFrame != null ? firstFrame.getMediaCondenseId() : body.getMediaCondenseId();
        this.localPath = body.getLocalUrl();
        this.msgBody = new Gson().toJson(body);
        mediaType = MessageContentMediaType.VIDEO;
    }

    /**
     * A frame of the local copy of the video, or null when there is none on this device.
     */
    public Bitmap getThumbnail() {
        // A missing or empty path, or a file that no longer exists, returns null before any
        // decoding.
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            return null;
        }
        // Decodes a frame of the file at mini-thumbnail size; this can also return null when no
        // frame can be read.
        return ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    public String digest(Message message) {
        return "[" + MainApp.getContext().getString(R.string.video) + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The class has no fields of its own and inherits writeToParcel, so the base class reads all
     * the state.
     */
    protected VideoMessageContent(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<VideoMessageContent> CREATOR = new Parcelable.Creator<VideoMessageContent>() {
        @Override
        public VideoMessageContent createFromParcel(Parcel in) {
            return new VideoMessageContent(in);
        }

        @Override
        public VideoMessageContent[] newArray(int size) {
            return new VideoMessageContent[size];
        }
    };
}
