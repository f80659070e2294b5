/*
 * Carries one preview item to another screen inside an Intent: its type, remote url, local path,
 * thumbnail url and an optional bitmap. Callers fill it through the setters. writeToParcel and the
 * Parcel constructor write and read the fields in the same order, and CREATOR uses that
 * constructor to rebuild the entry.
 */
package com.valsalio.didi.main.im.media;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of MMPreviewActivity: an image (type 0) or a video (type 1). An image is shown from
 * mediaLocalPath, else mediaUrl, else thumbnailUrl.
 */
public class MediaEntry implements Parcelable {
    /**
     * Stays 0 when never set.
     */
    private int type;
    private String mediaUrl;
    private String mediaLocalPath;
    private String thumbnailUrl;
    /**
     * Travels inside the parcel with the other fields, so a large bitmap adds to the Intent's
     * size.
     */
    private Bitmap thumbnail;

    public MediaEntry() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field; swapping two string writes
        // would quietly swap, for example, the url and the path on the reading side.
        dest.writeInt(type);
        dest.writeString(mediaUrl);
        dest.writeString(mediaLocalPath);
        dest.writeString(thumbnailUrl);
        // writeParcelable accepts null, so an entry without a bitmap writes fine and reads back
        // with a null thumbnail.
        dest.writeParcelable(thumbnail, flags);
    }

    protected MediaEntry(Parcel in) {
        type = in.readInt();
        mediaUrl = in.readString();
        mediaLocalPath = in.readString();
        thumbnailUrl = in.readString();
        // Bitmap's class loader is passed so the parcel can rebuild the bitmap.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<MediaEntry> CREATOR = new Creator<MediaEntry>() {
        @Override
        public MediaEntry createFromParcel(Parcel source) {
            return new MediaEntry(source);
        }

        @Override
        public MediaEntry[] newArray(int size) {
            return new MediaEntry[size];
        }
    };
}
