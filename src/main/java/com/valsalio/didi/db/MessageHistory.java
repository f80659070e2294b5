/*
 * Plain holder for one message row. MsgDao fills it either from separate arguments or from a
 * MessageResponse, then copies each field into a column of the same meaning. LastMessage reuses
 * every field for the one row per conversation. The values a field holds depend on which of those
 * two fills was used.
 */
package com.valsalio.didi.db;

import java.util.List;

/**
 * One message as MsgDao keeps it, identified by reqId. msgHeader, msgBody and refMsgBody are
 * the JSON sent to or received from the server.
 */
public class MessageHistory {
    /**
     * Unique key of the history table, so saving the same reqId again replaces the row.
     */
    private String reqId;
    private long msgId;
    private int targetType;
    /**
     * The conversation id, which is not always the message target: MsgDao.fill puts the sender
     * here for a single chat received from someone else.
     */
    private long targetId;
    private String targetName;
    private String targetIcon;
    private int fromType;
    private long fromId;
    /**
     * Sender name and avatar come from refMsgBody when the row is filled from a MessageResponse,
     * and stay null without it.
     */
    private String fromNickName;
    private String fromHeadImg;
    private int msgType;
    /**
     * Filled only from a MessageResponse; the long saveMsg and saveLastMsg overloads leave it 0,
     * and fromType too.
     */
    private long msgOrder;
    private long timestamp;
    /**
     * When Gson wrote a missing part, the column holds the text null.
     */
    private String msgHeader;
    private String msgBody;
    private String refMsgBody;
    /**
     * Stored as one JSON text column, to_users, and a null list is written as the text null.
     */
    private List<String> toUsers;
    /**
     * 1 means read and 0 unread. Filled from a MessageResponse, it is 1 for the user's own
     * messages and 0 for everyone else's.
     */
    private int isRead;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetIcon() {
        return targetIcon;
    }

    public void setTargetIcon(String targetIcon) {
        this.targetIcon = targetIcon;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgOrder() {
        return msgOrder;
    }

    public void setMsgOrder(long msgOrder) {
        this.msgOrder = msgOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(String msgHeader) {
        this.msgHeader = msgHeader;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getRefMsgBody() {
        return refMsgBody;
    }

    public void setRefMsgBody(String refMsgBody) {
        this.refMsgBody = refMsgBody;
    }

    public List<String> getToUsers() {
        return toUsers;
    }

    public void setToUsers(List<String> toUsers) {
        this.toUsers = toUsers;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
