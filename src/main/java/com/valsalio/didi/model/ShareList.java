/*
 * Holds one page of share records. pageNo, pageSize, totalPage and totalRow place the page within
 * the whole result, and rows holds its entries. Each RowsBean names two users, the one in the
 * share* fields and the one in the sendInv* fields, together with the shared invitation's id and
 * content. All values are stored as given, with no checks or derived fields.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * One page of shares of the user's posts, or by the user.
 */
public class ShareList {

    /**
     * Plain ints that read 0 when never set, so a totalPage of 0 can mean either an empty result
     * or missing data.
     */
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    /**
     * Null until set; a null list and an empty list are kept apart here.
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

    public static class RowsBean {

        /**
         * Id of this share record, separate from invitationId, which points at the item that was
         * shared.
         */
        private String id;
        private String invitationId;
        private String shareUserId;
        private String shareHeadImg;
        private String shareNickname;
        /**
         * Both time fields stay strings, so any ordering or formatting has to parse them first.
         */
        private String shareTime;
        private String shareTimeType;
        /**
         * The sendInv* trio belongs to a second user, not the one in the share* fields; a row view
         * that mixes them would show the wrong avatar or name.
         */
        private String sendInvUserId;
        private String sendInvUserHeadImg;
        private String sendInvUserNickname;
        /**
         * The shared text comes with the row, so showing it needs no further lookup by
         * invitationId.
         */
        private String invitationContent;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInvitationId() {
            return invitationId;
        }

        public void setInvitationId(String invitationId) {
            this.invitationId = invitationId;
        }

        public String getShareUserId() {
            return shareUserId;
        }

        public void setShareUserId(String shareUserId) {
            this.shareUserId = shareUserId;
        }

        public String getShareHeadImg() {
            return shareHeadImg;
        }

        public void setShareHeadImg(String shareHeadImg) {
            this.shareHeadImg = shareHeadImg;
        }

        public String getShareNickname() {
            return shareNickname;
        }

        public void setShareNickname(String shareNickname) {
            this.shareNickname = shareNickname;
        }

        public String getShareTime() {
            return shareTime;
        }

        public void setShareTime(String shareTime) {
            this.shareTime = shareTime;
        }

        public String getShareTimeType() {
            return shareTimeType;
        }

        public void setShareTimeType(String shareTimeType) {
            this.shareTimeType = shareTimeType;
        }

        public String getSendInvUserId() {
            return sendInvUserId;
        }

        public void setSendInvUserId(String sendInvUserId) {
            this.sendInvUserId = sendInvUserId;
        }

        public String getSendInvUserHeadImg() {
            return sendInvUserHeadImg;
        }

        public void setSendInvUserHeadImg(String sendInvUserHeadImg) {
            this.sendInvUserHeadImg = sendInvUserHeadImg;
        }

        public String getSendInvUserNickname() {
            return sendInvUserNickname;
        }

        public void setSendInvUserNickname(String sendInvUserNickname) {
            this.sendInvUserNickname = sendInvUserNickname;
        }

        public String getInvitationContent() {
            return invitationContent;
        }

        public void setInvitationContent(String invitationContent) {
            this.invitationContent = invitationContent;
        }
    }
}
