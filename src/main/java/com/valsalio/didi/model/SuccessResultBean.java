package com.valsalio.didi.model;

/**
 * Answer to creating a group: the new group's id.
 */
public class SuccessResultBean {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
