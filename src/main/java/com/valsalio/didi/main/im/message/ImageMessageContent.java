/*
 * Defines the chat message content for an image, registered as content type 2. It can be built
 * from a local path before upload, from an upload result, or from a server body. setMsgBody can
 * later replace the remote fields and msgBody with a server body. Width and height are kept as
 * doubles. An optional thumbnail byte array is carried through the Parcel and decoded on demand.
 */
package com.valsalio.didi.main.im.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

@ContentTag(type = 2, flag = PersistFlag.Persist_And_Count)
public class ImageMessageContent extends MediaMessageContent {
    private byte[] thumbnailBytes;
    private Bitmap thumbnail;
    private double imageWidth;
    private double imageHeight;
    private String thumbPara;

    public ImageMessageContent() {
    }

    /**
     * Only the local URL goes into the JSON. Width, height and the remote URLs stay unset, and the
     * dimensions default to 0.
     */
    public ImageMessageContent(String path) {
        this.localPath = path;
        MediaMsgBean mediaMsgBean = new MediaMsgBean();
        mediaMsgBean.setLocalUrl(this.localPath);
        Gson gson = new Gson();
        String msg = gson.toJson(mediaMsgBean);
        this.msgBody = msg;
        mediaType = MessageContentMediaType.IMAGE;
    }

    /**
     * The thumbnail URL becomes mediaCondenseId and the full image URL becomes mediaId. The
     * localPath is kept, so the sender can still show the local file.
     */
    public ImageMessageContent(UploadMedia uploadMedia) {
        this.localPath = uploadMedia.getLocalUrl();
        this.thumbUrl = uploadMedia.getThumbUrl();
        this.originUrl = uploadMedia.getFileUrl();
        this.imageWidth = uploadMedia.getFileWidth();
        this.imageHeight = uploadMedia.getFileHeight();

        MediaMsgBean mediaMsgBean = new MediaMsgBean();
        mediaMsgBean.setMediaCondenseId(thumbUrl);
        mediaMsgBean.setMediaId(originUrl);
        mediaMsgBean.setWidth(uploadMedia.getFileWidth());
        mediaMsgBean.setHeight(uploadMedia.getFileHeight());
        mediaMsgBean.setFsize(uploadMedia.getFileSize());
        mediaMsgBean.setFormat(uploadMedia.getContentType());
        Gson gson = new Gson();
        String msg = gson.toJson(mediaMsgBean);

        this.msgBody = msg;
        mediaType = MessageContentMediaType.IMAGE;
    }

    /**
     * Content built from a server body has no local path. Its URLs and dimensions come from the
     * body, which is also reserialized as msgBody.
     */
    public ImageMessageContent(MessageResponse.MsgBodyBean uploadMedia) {
        this.thumbUrl = uploadMedia.getMediaCondenseId();
        this.originUrl = uploadMedia.getMediaId();
        this.imageWidth = uploadMedia.getWidth();
        this.imageHeight = uploadMedia.getHeight();

        Gson gson = new Gson();
        String msg = gson.toJson(uploadMedia);
        this.msgBody = msg;
        mediaType = MessageContentMediaType.IMAGE;
    }

    /**
     * Overwrites the remote URLs, the dimensions and msgBody from a server body, and leaves
     * localPath and mediaType unchanged.
     */
    public void setMsgBody(MessageResponse.MsgBodyBean body) {
        this.thumbUrl = body.getMediaCondenseId();
        this.originUrl = body.getMediaId();
        this.imageWidth = body.getWidth();
        this.imageHeight = body.getHeight();
        Gson gson = new Gson();
        String msg = gson.toJson(body);
        this.msgBody = msg;

    }

    /**
     * Decodes thumbnailBytes again on every call when they are present; BitmapFactory returns null
     * for bytes it cannot decode. With no bytes, it returns the field as it stands, which is null
     * unless an earlier call decoded one.
     */
    public Bitmap getThumbnail() {
        if (thumbnailBytes != null) {
            thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
        }
        return thumbnail;
    }


    /**
     * Returns the image label without the square brackets the card and file digests use.
     */
    @Override
    public String digest(Message message) {
        return MainApp.getContext().getString(R.string.image);
    }

    public double getImageWidth() {
        return imageWidth;
    }

    public double getImageHeight() {
        return imageHeight;
    }

    public String getThumbPara() {
        return thumbPara;
    }

    public void setThumbPara(String thumbPara) {
        this.thumbPara = thumbPara;
    }

    /**
     * Only the raw thumbnail bytes are written, not the Bitmap. The order of bytes, width, height
     * and thumbPara must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeByteArray(this.thumbnailBytes);
        dest.writeDouble(this.imageWidth);
        dest.writeDouble(this.imageHeight);
        dest.writeString(this.thumbPara);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImageMessageContent> CREATOR = new Parcelable.Creator<ImageMessageContent>() {
        @Override
        public ImageMessageContent createFromParcel(Parcel in) {
            return new ImageMessageContent(in);
        }

        @Override
        public ImageMessageContent[] newArray(int size) {
            return new ImageMessageContent[size];
        }
    };

    /**
     * createByteArray returns null when writeToParcel wrote a null array.
     */
    protected ImageMessageContent(Parcel in) {
        super(in);
        this.thumbnailBytes = in.createByteArray();
        this.imageWidth = in.readDouble();
        this.imageHeight = in.readDouble();
        this.thumbPara = in.readString();
    }
}
