/*
 * Holds one page of a paged list result: paging counters plus a list of RowsBean entries, each
 * carrying invitation, sender and point-user fields as strings. Nothing here computes the counters
 * or checks them against the rows, so they are only as consistent as the values set into them.
 */
package com.valsalio.didi.model;

import java.util.List;

public class LikeList {

    /**
     * The four counters are stored independently; for example totalPage is not derived from
     * totalRow and pageSize, so setting one leaves the others as they were.
     */
    private int pageNo;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    /**
     * rows is null until setRows runs, and getRows returns the stored list itself, so callers must
     * allow for null, and any change to the returned list changes this object's rows.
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
     * Every field is a String, including createdOn, pointTime and pointTimeType, so any date or
     * type parsing happens in the code that reads an entry.
     */
    public static class RowsBean {

        private String createdOn;
        private String invitationId;
        private String pointTimeType;
        private String pointTime;
        private String sendInvUserHeadImg;
        private String sendInvUserNickname;
        private String sendInvUserId;
        private String invitationContent;
        private String pointUserId;
        private String pointHeadImg;
        private String pointNickname;

        /**
         * The accessors appear in a different order from the field declarations; each pair touches
         * only its own field.
         */
        public String getPointUserId() {
            return pointUserId;
        }

        public void setPointUserId(String pointUserId) {
            this.pointUserId = pointUserId;
        }

        public String getPointHeadImg() {
            return pointHeadImg;
        }

        public void setPointHeadImg(String pointHeadImg) {
            this.pointHeadImg = pointHeadImg;
        }

        public String getPointNickname() {
            return pointNickname;
        }

        public void setPointNickname(String pointNickname) {
            this.pointNickname = pointNickname;
        }

        public String getSendInvUserId() {
            return sendInvUserId;
        }

        public void setSendInvUserId(String sendInvUserId) {
            this.sendInvUserId = sendInvUserId;
        }

        public String getSendInvUserNickname() {
            return sendInvUserNickname;
        }

        public void setSendInvUserNickname(String sendInvUserNickname) {
            this.sendInvUserNickname = sendInvUserNickname;
        }

        public String getSendInvUserHeadImg() {
            return sendInvUserHeadImg;
        }

        public void setSendInvUserHeadImg(String sendInvUserHeadImg) {
            this.sendInvUserHeadImg = sendInvUserHeadImg;
        }

        public String getInvitationId() {
            return invitationId;
        }

        public void setInvitationId(String invitationId) {
            this.invitationId = invitationId;
        }

        public String getInvitationContent() {
            return invitationContent;
        }

        public void setInvitationContent(String invitationContent) {
            this.invitationContent = invitationContent;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        /**
         * pointTime and pointTimeType are separate strings, and nothing here enforces any link
         * between them.
         */
        public String getPointTime() {
            return pointTime;
        }

        public void setPointTime(String pointTime) {
            this.pointTime = pointTime;
        }

        public String getPointTimeType() {
            return pointTimeType;
        }

        public void setPointTimeType(String pointTimeType) {
            this.pointTimeType = pointTimeType;
        }
    }
}
