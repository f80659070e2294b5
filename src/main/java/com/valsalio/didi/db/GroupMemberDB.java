package com.valsalio.didi.db;

import org.litepal.crud.LitePalSupport;

/**
 * 群成员表. Rows are saved from the member list and searched by groupId and nickName.
 */
public class GroupMemberDB extends LitePalSupport {

    /**
     * The member row id from the server; LitePal keeps its own id column.
     */
    private String ids;
    private String userId;
    private String groupId;
    /**
     * The member's role in the group, as GroupMembersBean carries it.
     */
    private int authStatus;
    private String nickName;
    private String userHeadImg;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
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
}
