/*
 * Holds one page of friends or of friend requests, with paging counts and RowsBean rows. Each row
 * carries both server data and client state: isSelect and isInGroup for pickers, and pinYin with
 * firstLetter for an alphabetic index. setPinYin fills both sort keys from a display name, and
 * compareTo orders rows by those keys. Before a list is sorted, every row must have had setPinYin
 * called; otherwise compareTo throws NullPointerException on the null firstLetter.
 */
package com.valsalio.didi.model;

import com.valsalio.didi.utils.Cn2Spell;

import java.io.Serializable;
import java.util.List;

/**
 * One page of friends or of friend requests.
 */
public class FriendsLsitBean {

    private int pageNo;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    /**
     * Nothing here creates the list, so it stays null until setRows runs or the decoder fills it.
     */
    private List<RowsBean> rows;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * A friend, or a friend request. The first fields mirror db.ContactFriendsDB.
     */
    public static class RowsBean implements Serializable, Comparable<RowsBean> {

        private String id;
        private String userId;
        private String friendId;
        private String friendNickName;
        private String friendHeadImg;
        private int userType;
        private int friendType;
        private String userNickName;
        private String userHeadImgPath;
        private String pubKey;
        private String content;
        private String applyTime;
        /**
         * Kept as a bare int; this class attaches no meaning to its values.
         */
        private int applyStatus;
        /**
         * Age bucket of a friend request, set on the client: 1 within 3 days, 2 within 7, 3 older.
         */
        private int enabled;
        /**
         * Client-side selection flag, false until setSelect. It is not transient, so Java
         * serialization of the row carries it along.
         */
        private boolean isSelect;
        /**
         * Has two getters, isInGroup and getInGroup, that read this one field.
         */
        private boolean isInGroup;
        /**
         * Holds Cn2Spell's output, not the value passed to setPinYin.
         */
        private String pinYin;
        private String firstLetter;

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

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public String getUserHeadImgPath() {
            return userHeadImgPath;
        }

        public void setUserHeadImgPath(String userHeadImgPath) {
            this.userHeadImgPath = userHeadImgPath;
        }

        public String getPubKey() {
            return pubKey;
        }

        public void setPubKey(String pubKey) {
            this.pubKey = pubKey;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            this.isSelect = select;
        }

        public boolean isInGroup() {
            return isInGroup;
        }

        public boolean getInGroup() {
            return isInGroup;
        }

        public void setInGroup(boolean inGroup) {
            isInGroup = inGroup;
        }

        public String getPinYin() {
            return pinYin;
        }

        /**
         * Stores the Cn2Spell conversion of the name and derives firstLetter from it: "zhang"
         * gives "Z", and an empty result or one that does not start with A-Z gives "#".
         */
        public void setPinYin(String pinYin) {
            // The argument is the raw name. Only its converted form is stored.
            this.pinYin = Cn2Spell.getPinYin(pinYin);
            // Guards against a null or empty conversion result, so the substring below always has
            // at least one character.
            if (this.pinYin == null || this.pinYin.isEmpty()) {
                firstLetter = "#";
            } else {
                // Only the first character counts: "li" gives "L", and "3d" gives "3", which the
                // test below turns into "#".
                firstLetter = this.pinYin.substring(0, 1).toUpperCase();
                // The pattern must match the whole one-character string, so after upper-casing,
                // digits, symbols and letters outside A-Z all become "#".
                if (!firstLetter.matches("[A-Z]")) {
                    firstLetter = "#";
                }
            }
        }

        public String getFirstLetter() {
            return firstLetter;
        }

        /**
         * Letters first, in pinYin order ignoring case, then the "#" entries. setPinYin must have
         * run on both rows.
         */
        @Override
        public int compareTo(RowsBean another) {
            // Three cases. If this row is "#" and the other is not, return 1 so this row sorts
            // after it. If the other row is "#" and this one is not, return -1.
            if (firstLetter.equals("#") && !another.getFirstLetter().equals("#")) {
                return 1;
            } else if (!firstLetter.equals("#") && another.getFirstLetter().equals("#")) {
                return -1;
            } else {
                // Rows in the same group, including two "#" rows, are ordered by their full pinYin
                // ignoring case. For example, "li" against "Wang" gives a negative value, so "li"
                // comes first.
                return pinYin.compareToIgnoreCase(another.getPinYin());
            }
        }
    }
}
