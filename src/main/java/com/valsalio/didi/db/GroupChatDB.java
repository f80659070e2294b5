/*
 * Represents one group chat as a row persisted through LitePal, with a getter and setter per
 * column and a selection flag for picking forward targets.
 */
package com.valsalio.didi.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class GroupChatDB extends LitePalSupport {

    /**
     * Unique column: the database rejects saving two rows with the same _id value.
     */
    @Column(unique = true, defaultValue = "unknown")
    private int _id;
    private String ids;
    private String groupName; //群名称
    /**
     * Only 0 and 1 are documented; other ints are not rejected.
     */
    private int groupStatus;//群状态  0为活跃 ，1为不活跃
    private String groupAvatar;//群头像
    private String groupCode;
    /**
     * The member count is kept as a String, so numeric comparison needs parsing first; as text,
     * "12" sorts before "9".
     */
    private String people;// 人数
    private boolean isSelect; // 是不是被选为转发群列表的一个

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
