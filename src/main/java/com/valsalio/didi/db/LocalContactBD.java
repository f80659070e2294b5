/*
 * Holds one locally stored contact as a LitePal row: display name, avatar, invite code, and
 * whether the person is already a friend.
 */
package com.valsalio.didi.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 联系人表
 */
public class LocalContactBD extends LitePalSupport {

    /**
     * Unique constraint on _id, so each saved row needs a distinct value.
     */
    @Column(unique = true, defaultValue = "unknown")
    private int _id;
    private String ids;
    private String userNickName;
    private String userHeadImg;
    private String inviteCode;
    /**
     * Exposed as isFriend/setFriend; LitePal persists it as a column like the other fields.
     */
    private boolean isFriend;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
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
        isFriend = friend;
    }
}
