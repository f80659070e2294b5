/*
 * Holds one search hit that is either a user or a group. Each hit kind fills only its own fields,
 * and the fields of the other kind stay null unless set.
 */
package com.valsalio.didi.model;

/**
 * A user or a group found by invite code or by name. Groups come back without userNickName.
 */
public class SearchFriendBean {

    /**
     * The only id field, so it is used for user and group hits alike.
     */
    private String id;
    private String userNickName;
    private String userHeadImg;
    private String inviteCode;
    /**
     * A primitive, so it reads false when never set, group hits included.
     */
    private boolean isFriend;
    private String groupName;
    private String groupAvatar;
    private String groupCode;
    /**
     * A string, not a number, so code that counts with it must parse it first.
     */
    private String people;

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

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        this.isFriend = friend;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }
}
