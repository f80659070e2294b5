/*
 * Holds three flags, one for each message list. Each getter returns its field as set, and an unset
 * flag reads false because the fields are primitive booleans.
 */
package com.valsalio.didi.model;

/**
 * Which message lists have something new: comments, shares, likes.
 */
public class BlogMessage {

    private boolean isCommentFlag;
    private boolean isSharedFlag;
    private boolean isPointFlag;

    public boolean isCommentFlag() {
        return isCommentFlag;
    }

    public void setCommentFlag(boolean commentFlag) {
        this.isCommentFlag = commentFlag;
    }

    public boolean isSharedFlag() {
        return isSharedFlag;
    }

    public void setSharedFlag(boolean sharedFlag) {
        this.isSharedFlag = sharedFlag;
    }

    public boolean isPointFlag() {
        return isPointFlag;
    }

    public void setPointFlag(boolean pointFlag) {
        this.isPointFlag = pointFlag;
    }
}
