/*
 * Plain data holder for one red packet: sender details, currency, greeting, type, status, amounts,
 * counts and paging values, plus a list of ReceivceBOsBean entries that each carry a receiver's
 * id, name, image, amount, currency and time. Nothing here computes or checks a value, so each
 * getter returns exactly what was last set, or null or 0 if it was never set. Amounts, type and
 * status are kept as strings, so any numeric handling happens wherever they are read.
 */
package com.valsalio.didi.model;

import java.util.List;

public class RedPacketRecord {

    private String id;
    private String redPacketId;
    private String userId;
    private String sendUserId;
    private String sendUserName;
    private String sendUserImg;
    private String currencyType;
    private String greetings;
    /**
     * Type and status are free strings; no set of allowed values is enforced here.
     */
    private String redPacketType;
    private String redPacketStatus;
    /**
     * Stored as text with no rounding or parsing, so a value such as "0.50" stays exactly as
     * given.
     */
    private String amount;
    private String receivceAmount;
    /**
     * The two counts are independent ints; nothing keeps receivceCount at or below sendCount.
     */
    private int sendCount;
    private int receivceCount;
    /**
     * Paging values are carried next to the record and stay 0 until set.
     */
    private int pageNumber;
    private int pageSize;
    /**
     * Null until set, so callers must handle a record without a receiver list.
     */
    private List<ReceivceBOsBean> receivceBOs;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(String redPacketType) {
        this.redPacketType = redPacketType;
    }

    public String getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(String redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReceivceAmount() {
        return receivceAmount;
    }

    public void setReceivceAmount(String receivceAmount) {
        this.receivceAmount = receivceAmount;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReceivceCount() {
        return receivceCount;
    }

    public void setReceivceCount(int receivceCount) {
        this.receivceCount = receivceCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this record.
     */
    public List<ReceivceBOsBean> getReceivceBOs() {
        return receivceBOs;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setReceivceBOs(List<ReceivceBOsBean> receivceBOs) {
        this.receivceBOs = receivceBOs;
    }

    /**
     * One receiver entry in receivceBOs, with its own currencyType that is never compared to the
     * record's currencyType.
     */
    public static class ReceivceBOsBean {

        private String id;
        private String receiveUserId;
        private String receiveUserName;
        private String receiveUserImg;
        private String receiveAmount;
        private String currencyType;
        /**
         * The receive time is plain text; no parsing or time-zone handling happens here.
         */
        private String receiveTime;
        /**
         * A plain int that accepts any value; no mapping to true or false is made here.
         */
        private int isLuck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReceiveUserId() {
            return receiveUserId;
        }

        public void setReceiveUserId(String receiveUserId) {
            this.receiveUserId = receiveUserId;
        }

        public String getReceiveUserName() {
            return receiveUserName;
        }

        public void setReceiveUserName(String receiveUserName) {
            this.receiveUserName = receiveUserName;
        }

        public String getReceiveUserImg() {
            return receiveUserImg;
        }

        public void setReceiveUserImg(String receiveUserImg) {
            this.receiveUserImg = receiveUserImg;
        }

        public String getReceiveAmount() {
            return receiveAmount;
        }

        public void setReceiveAmount(String receiveAmount) {
            this.receiveAmount = receiveAmount;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public void setCurrencyType(String currencyType) {
            this.currencyType = currencyType;
        }

        public String getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(String receiveTime) {
            this.receiveTime = receiveTime;
        }

        public int getIsLuck() {
            return isLuck;
        }

        public void setIsLuck(int isLuck) {
            this.isLuck = isLuck;
        }
    }
}
