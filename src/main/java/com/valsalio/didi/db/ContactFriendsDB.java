/*
 * Describes one contact row persisted through LitePal: extending LitePalSupport lets each instance
 * be saved and queried as a table row whose columns follow the fields. Accessors are plain get/set
 * pairs, and the two booleans are exposed as isSelect/setSelect and isInGroup/setInGroup.
 */
package com.valsalio.didi.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 联系人表（也就是好友）
 */
public class ContactFriendsDB extends LitePalSupport {

    /**
     * The unique constraint means two saved rows cannot share the same _id value; saving a
     * duplicate fails at the database level.
     */
    @Column(unique = true, defaultValue = "unknown")
    private int _id;
    private String id;
    private String userId; //用户id
    private String friendId; //好友id
    private String friendNickName; //好友昵称
    private String friendHeadImg;//好友头像
    /**
     * Stored as a raw int code; only the two values in the comment are documented, and nothing
     * here checks the range.
     */
    private int userType;//用户类型，100普通用户，104店铺用户
    private int friendType;//朋友类型 0关注/1粉丝/3黑名单/4好友/5特别关注/6群主
    /**
     * Selection state for picking group-chat members. Because it is a field it is also stored as a
     * column, so a saved row keeps the flag until it is reset.
     */
    private boolean isSelect; //是否被选择状态，用来判断发起群聊时：所选的好友
    private boolean isInGroup;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public void setFriendNickName(String friendNickName) {
        this.friendNickName = friendNickName;
    }

    public String getFriendHeadImg() {
        return friendHeadImg;
    }

    public void setFriendHeadImg(String friendHeadImg) {
        this.friendHeadImg = friendHeadImg;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isInGroup() {
        return isInGroup;
    }

    public void setInGroup(boolean inGroup) {
        isInGroup = inGroup;
    }
}
