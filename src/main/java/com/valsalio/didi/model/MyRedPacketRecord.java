/*
 * Holds one page of the user's red packet records: four int paging counters, pageNo, pageSize,
 * totalPage and totalRow, plus that page's rows. Nothing is derived here, so whether more pages
 * remain must be judged from pageNo against totalPage. All four counters read 0 when absent.
 */
package com.valsalio.didi.model;

import java.util.List;

/**
 * The user's red packet records, received and sent, one page.
 */
public class MyRedPacketRecord {

    private int pageNo;
    private int pageSize;
    /**
     * Not recomputed. With totalRow 45 and pageSize 20, consistent data gives 3, but the bean
     * keeps whatever value was set.
     */
    private int totalPage;
    private int totalRow;
    /**
     * Null when absent; the stored list is returned without copying.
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
     * transactionStatus 2 is a packet sent, any other value one received.
     */
    public static class RowsBean {

        private String id;
        /**
         * id names the record and redPacketId names the packet; both are Strings and are kept
         * separately.
         */
        private String redPacketId;
        /**
         * sendUserId, sendUserName and sendUserImg are held the same way whichever direction the
         * row records.
         */
        private String sendUserId;
        private String sendUserName;
        private String sendUserImg;
        private String currencyType;
        /**
         * amount and currencyType are text, so summing amounts needs parsing. BigDecimal avoids
         * binary rounding, whereas 0.1 + 0.2 as doubles gives 0.30000000000000004.
         */
        private String amount;
        /**
         * redPacketType is a String, separate from transactionStatus; the kinds it names are not
         * fixed here.
         */
        private String redPacketType;
        /**
         * Compared as an int, so a row missing this field reads 0 and counts as received, since
         * only 2 means sent.
         */
        private int transactionStatus;
        /**
         * Plain text with no parsed date, so ordering by it needs parsing first.
         */
        private String transactionTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRedPacketId() {
            return redPacketId;
        }

        public void setRedPacketId(String redPacketId) {
            this.redPacketId = redPacketId;
        }

        public String getSendUserId() {
            return sendUserId;
        }

        public void setSendUserId(String sendUserId) {
            this.sendUserId = sendUserId;
        }

        public String getSendUserName() {
            return sendUserName;
        }

        public void setSendUserName(String sendUserName) {
            this.sendUserName = sendUserName;
        }

        public String getSendUserImg() {
            return sendUserImg;
        }

        public void setSendUserImg(String sendUserImg) {
            this.sendUserImg = sendUserImg;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public void setCurrencyType(String currencyType) {
            this.currencyType = currencyType;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getRedPacketType() {
            return redPacketType;
        }

        public void setRedPacketType(String redPacketType) {
            this.redPacketType = redPacketType;
        }

        public int getTransactionStatus() {
            return transactionStatus;
        }

        public void setTransactionStatus(int transactionStatus) {
            this.transactionStatus = transactionStatus;
        }

        public String getTransactionTime() {
            return transactionTime;
        }

        public void setTransactionTime(String transactionTime) {
            this.transactionTime = transactionTime;
        }
    }
}
