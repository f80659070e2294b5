/*
 * Describes one uploaded file: where it lives remotely (fileUrl, thumbUrl), how it is named and
 * typed, its size and pixel dimensions, and two client-side values. All values are stored as
 * given, and nothing here computes or checks them.
 */
package com.valsalio.didi.model;

/**
 * One file as the upload endpoints return it. fileType "2" is an image thumbnail and "4" a video;
 * duration and localUrl are filled in by the sender.
 */
public class UploadMedia {
    private String fileUrl;
    private String fileName;
    private String fileNo;
    /**
     * fileType is a code string and contentType a separate field, so a check on one says nothing
     * about the other.
     */
    private String fileType;
    private String contentType;
    /**
     * Held as an int, so values above 2147483647 do not fit.
     */
    private int fileSize;
    /**
     * Width and height read 0 when never set, so divide by them only after checking.
     */
    private int fileWidth;
    private int fileHeight;
    private String thumbUrl;
    private String localUrl;
    /**
     * Reads 0 unless set, as for files with no playback length.
     */
    private int duration;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public void setFileWidth(int fileWidth) {
        this.fileWidth = fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
