package com.valsalio.didi.model;

import java.util.Objects;

/**
 * One invite or forward target. Sent as JSON, so the field names are the server's keys.
 * userId empty means a group target.
 */
public class AddFriendGroupBean {

    private String userId;
    private String groupId;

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

    public AddFriendGroupBean(String userId, String groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    /**
     * Equal when both ids are equal, so remove() finds an entry built from the same ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddFriendGroupBean)) return false;
        AddFriendGroupBean that = (AddFriendGroupBean) o;
        return Objects.equals(userId, that.userId) && Objects.equals(groupId, that.groupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, groupId);
    }
}
