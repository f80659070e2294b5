/*
 * Holds one page of news items: four int paging counters and the rows, each with an id, title,
 * content, image path, link path and creation time as Strings. The paging fields match
 * MyRedPacketRecord, but the classes share no type, so code written for one does not accept the
 * other.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * One page of news items.
 */
public class NewDevContentBean {

    private int pageNo;
    private int pageSize;
    /**
     * totalPage and totalRow are stored as sent and default to 0, so an empty result with all four
     * counters at 0 looks the same as one with the counters absent.
     */
    private int totalPage;
    private int totalRow;
    /**
     * Null when absent, and the getter returns the stored list directly.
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

        private String id;
        private String title;
        /**
         * Stored as given; nothing here says whether the content is plain text or markup.
         */
        private String content;
        /**
         * imgPath and linkPath are plain Strings with no check that they are well formed.
         */
        private String imgPath;
        private String linkPath;
        /**
         * Text only; no date type or format is applied.
         */
        private String createdOn;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getLinkPath() {
            return linkPath;
        }

        public void setLinkPath(String linkPath) {
            this.linkPath = linkPath;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }
    }
}
