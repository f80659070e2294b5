/*
 * Holds one page of a paged comment list: the page number and size, the total pages and rows, and
 * the rows themselves as RowsBean. RowsBean keeps each comment flat, with three groups of fields:
 * the post and its author, the user who wrote the comment with its text and time, and the comment
 * being answered. Every member is a bare getter or setter with no checks or conversion.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * One page of comments: on a post, or made by or to the user.
 */
public class CommentList {

    /**
     * The page this object holds. When pageNo is less than totalPage, another page can be
     * requested.
     */
    private int pageNo;
    private int pageSize;
    private int totalPage;
    /**
     * The row count over all pages, not the size of rows on this page.
     */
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
     * A comment. The beReply fields name the comment it answers and are empty for a comment on the post;
     * userId and the invitation fields name the post and its author.
     */
    public static class RowsBean {

        /**
         * Id of this comment itself, distinct from invitationId, which names the post.
         */
        private String id;
        private String invitationId;
        private String userId;
        private String invitationUserName;
        private String invitationUserImg;
        private String invitationContent;
        /**
         * The reply fields describe the user who wrote this comment and what they wrote.
         */
        private String replyUserId;
        private String replyName;
        private String replyImg;
        private String replyComment;
        /**
         * replyTime and replyTimeType are both kept as text and are not parsed in this class.
         */
        private String replyTime;
        private String replyTimeType;
        /**
         * Empty beReply fields mark a top-level comment, so a row can be shown as a reply only
         * when they are filled.
         */
        private String beReplyUserId;
        private String beReplyName;
        private String beReplyImg;
        private String beReplyContent;
        /**
         * Primitive, so it reads false when the server omits it. Its accessors are isDelete and
         * setDelete.
         */
        private boolean isDelete;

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

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getInvitationUserName() {
            return invitationUserName;
        }

        public void setInvitationUserName(String invitationUserName) {
            this.invitationUserName = invitationUserName;
        }

        public String getInvitationUserImg() {
            return invitationUserImg;
        }

        public void setInvitationUserImg(String invitationUserImg) {
            this.invitationUserImg = invitationUserImg;
        }

        public String getInvitationContent() {
            return invitationContent;
        }

        public void setInvitationContent(String invitationContent) {
            this.invitationContent = invitationContent;
        }

        public String getReplyUserId() {
            return replyUserId;
        }

        public void setReplyUserId(String replyUserId) {
            this.replyUserId = replyUserId;
        }

        public String getReplyName() {
            return replyName;
        }

        public void setReplyName(String replyName) {
            this.replyName = replyName;
        }

        public String getReplyImg() {
            return replyImg;
        }

        public void setReplyImg(String replyImg) {
            this.replyImg = replyImg;
        }

        public String getReplyComment() {
            return replyComment;
        }

        public void setReplyComment(String replyComment) {
            this.replyComment = replyComment;
        }

        public String getReplyTime() {
            return replyTime;
        }

        public void setReplyTime(String replyTime) {
            this.replyTime = replyTime;
        }

        public String getReplyTimeType() {
            return replyTimeType;
        }

        public void setReplyTimeType(String replyTimeType) {
            this.replyTimeType = replyTimeType;
        }

        public String getBeReplyUserId() {
            return beReplyUserId;
        }

        public void setBeReplyUserId(String beReplyUserId) {
            this.beReplyUserId = beReplyUserId;
        }

        public String getBeReplyName() {
            return beReplyName;
        }

        public void setBeReplyName(String beReplyName) {
            this.beReplyName = beReplyName;
        }

        public String getBeReplyImg() {
            return beReplyImg;
        }

        public void setBeReplyImg(String beReplyImg) {
            this.beReplyImg = beReplyImg;
        }

        public String getBeReplyContent() {
            return beReplyContent;
        }

        public void setBeReplyContent(String beReplyContent) {
            this.beReplyContent = beReplyContent;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean delete) {
            this.isDelete = delete;
        }
    }
}
