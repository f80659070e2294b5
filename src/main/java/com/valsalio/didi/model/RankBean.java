/*
 * Holds one page of a ranking list. The paging counters place the page within the whole list, and
 * rows carries its entries, each a user with a rank and a power value. The class only stores what
 * it is given, with no checks, so an absent count reads as 0 and an absent list as null.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * Friends ranked by computing power, one page.
 */
public class RankBean {

    private int pageNo;
    private int pageSize;
    private int totalPage;
    private int totalRow;
    /**
     * Null when no list was set, so any loop over it must check for that first.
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

        private String userId;
        private String nickName;
        private String headImg;
        /**
         * Rank and power are plain ints kept as given; nothing here keeps rows ordered by them.
         */
        private int rank;
        private int power;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }
}
