/*
 * Wraps the settings of one chat between the user and a friend in a list. Reading them means
 * taking the first row when there is one.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * Settings of one single chat; rows holds at most the one session of the pair.
 */
public class SingleChatSettingBean {

    /**
     * Null or empty when nothing was set; check both before reading index 0.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {

        private String id;
        private String userId;
        private String friendId;
        /**
         * topFlag and noNoticeFlag are ints rather than booleans and read 0 when never set, so
         * checks must compare exact int values.
         */
        private int topFlag;
        private int noNoticeFlag;
        /**
         * Kept as text; any duration or date arithmetic needs a parse, which fails on null.
         */
        private String msgExpireTime;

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

        public int getTopFlag() {
            return topFlag;
        }

        public void setTopFlag(int topFlag) {
            this.topFlag = topFlag;
        }

        public int getNoNoticeFlag() {
            return noNoticeFlag;
        }

        public void setNoNoticeFlag(int noNoticeFlag) {
            this.noNoticeFlag = noNoticeFlag;
        }

        public String getMsgExpireTime() {
            return msgExpireTime;
        }

        public void setMsgExpireTime(String msgExpireTime) {
            this.msgExpireTime = msgExpireTime;
        }
    }
}
