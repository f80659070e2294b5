/*
 * Holds one group looked up by its code. Ids and display text are strings; status, level and
 * membership are ints. Nothing is validated or converted, and each getter returns the field as
 * stored.
 */
package com.valsalio.didi.model;

/**
 * A group found by its code. inGroup is 1 when the current user is already a member.
 */
public class GroupByCodeBean {

    private String id;
    private String groupName;
    private String groupAvatar;
    private String groupProfile;
    private String groupCode;
    private int groupStatus;
    private int groupLevel;
    /**
     * A string, so a member count arrives as text and must be parsed before use in arithmetic.
     */
    private String people;
    /**
     * An int rather than a boolean. It reads 0 when the field is absent, which under the
     * 1-means-member rule reads as not a member.
     */
    private int inGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getGroupProfile() {
        return groupProfile;
    }

    public void setGroupProfile(String groupProfile) {
        this.groupProfile = groupProfile;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public int getInGroup() {
        return inGroup;
    }

    public void setInGroup(int inGroup) {
        this.inGroup = inGroup;
    }
}
