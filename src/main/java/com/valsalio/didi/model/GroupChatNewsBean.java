/*
 * Holds one group announcement as nine String fields, each with a getter and a setter. Nothing is
 * computed or checked, so a field reads back exactly what was last set and stays null until then.
 */
package com.valsalio.didi.model;

/**
 * A group announcement with its author and read count.
 */
public class GroupChatNewsBean {

    private String id;
    private String groupId;
    /**
     * userId, nickName and userHeadImg describe the author as three separate fields, and nothing
     * keeps them consistent with one another.
     */
    private String userId;
    private String nickName;
    private String userHeadImg;
    private String content;
    private String imgUrl;
    /**
     * Kept as text, so a caller that compares or adds read counts must parse it first; a null or
     * non-numeric value passes through unchanged.
     */
    private String countRead;
    /**
     * No date type or format is enforced, so ordering announcements by time needs parsing first.
     */
    private String updatedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCountRead() {
        return countRead;
    }

    public void setCountRead(String countRead) {
        this.countRead = countRead;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }
}
