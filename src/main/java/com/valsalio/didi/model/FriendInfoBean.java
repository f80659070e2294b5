/*
 * Holds one user's profile as strings for display: nickname, avatar, invite code, signature and
 * the other profile fields. There are two state values: the int friendType and the boolean
 * isFriend. Nothing is converted, so numeric-looking fields such as computingPower and
 * invitationCount stay text.
 */
package com.valsalio.didi.model;

/**
 * Profile of a user as seen by the current user; isFriend tells whether they are friends.
 */
public class FriendInfoBean {

    private String id;
    private String userNickName;
    private String userHeadImg;
    private String inviteCode;
    private String personalSign;
    /**
     * Kept as a string, so it must be parsed before any arithmetic.
     */
    private String computingPower;
    private String invitationCount;
    private String level;
    private int friendType;
    /**
     * Read through getIsFriend and written through setIsFriend rather than isFriend and setFriend.
     * It reads false until set.
     */
    private boolean isFriend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public String getComputingPower() {
        return computingPower;
    }

    public void setComputingPower(String computingPower) {
        this.computingPower = computingPower;
    }

    public String getInvitationCount() {
        return invitationCount;
    }

    public void setInvitationCount(String invitationCount) {
        this.invitationCount = invitationCount;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public boolean getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
