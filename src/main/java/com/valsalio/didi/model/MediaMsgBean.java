/*
 * Holds an outgoing media body as plain fields: image or video ids and sizes, file ids, a
 * duration, a local path and, for video, a nested FirstFrameBean. Every accessor stores or returns
 * its value untouched, so one class serves all media kinds, and fields a kind does not use keep
 * their defaults, null for Strings and 0 for ints. All twelve fields match
 * MessageResponse.MsgBodyBean by name and type, but the two classes and their FirstFrameBean types
 * are distinct, so values move between them only through the setters.
 */
package com.valsalio.didi.model;

/**
 * Body of a media message as it is sent: image and video ids, file id and name, voice duration,
 * and the local path of the sender's copy.
 */
public class MediaMsgBean {
    private String mediaId;
    private String mediaCondenseId;
    /**
     * width, height and fsize are ints that read 0 when unset, so computing height / width with
     * ints throws ArithmeticException when width was never set.
     */
    private int width;
    private int height;
    /**
     * An int, so it cannot hold values above 2147483647; no unit is recorded in this class.
     */
    private int fsize;
    private String format;
    private String fileId;
    private String fname;
    private String fileNo;
    /**
     * duration is an int, 0 when unset, and its unit is not recorded here.
     */
    private int duration;
    /**
     * Nothing ties localUrl to mediaId or fileId, so a caller that replaces one must update the
     * others itself.
     */
    private String localUrl;
    /**
     * Null unless set; getFirstFrame returns the stored object, so edits made through it change
     * this body.
     */
    private FirstFrameBean firstFrame;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaCondenseId() {
        return mediaCondenseId;
    }

    public void setMediaCondenseId(String mediaCondenseId) {
        this.mediaCondenseId = mediaCondenseId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFsize() {
        return fsize;
    }

    public void setFsize(int fsize) {
        this.fsize = fsize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFileNo() {
        return fileNo;
    }

    public void setFileNo(String fileNo) {
        this.fileNo = fileNo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public FirstFrameBean getFirstFrame() {
        return firstFrame;
    }

    public void setFirstFrame(FirstFrameBean firstFrame) {
        this.firstFrame = firstFrame;
    }

    /**
     * The first frame of a video, uploaded as an image.
     */
    public static class FirstFrameBean {
        /**
         * The frame has its own mediaId and mediaCondenseId, separate from the video's ids in the
         * outer fields.
         */
        private String mediaId;
        private String mediaCondenseId;
        /**
         * width, height and fsize describe the frame image and default to 0, like the outer
         * fields.
         */
        private int width;
        private int height;
        private int fsize;
        private String format;

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public String getMediaCondenseId() {
            return mediaCondenseId;
        }

        public void setMediaCondenseId(String mediaCondenseId) {
            this.mediaCondenseId = mediaCondenseId;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getFsize() {
            return fsize;
        }

        public void setFsize(int fsize) {
            this.fsize = fsize;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }
}
