/*
 * Holds one search hit: an id, an avatar, a nickname, two follow counts and whether the current
 * user follows them. Every member is a plain getter or setter.
 */
package com.valsalio.didi.model;

/**
 * A user found by name in the blog search.
 */
public class BlogSearchUser {

    private String userId;
    private String headImg;
    private String nickName;
    /**
     * focusCount and focusedCount are separate ints and read 0 until set.
     */
    private int focusCount;
    private int focusedCount;
    /**
     * Defaults to false, so a hit reads as not followed unless the field was set.
     */
    private boolean isAttention;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public int getFocusedCount() {
        return focusedCount;
    }

    public void setFocusedCount(int focusedCount) {
        this.focusedCount = focusedCount;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public void setAttention(boolean attention) {
        this.isAttention = attention;
    }
}
