package com.valsalio.didi.model;

/**
 * One row of the conversation list, built from the local last-message table.
 */
public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    /** time of the last message */
    public long timestamp;
    public UnreadCount unreadCount = new UnreadCount();
    /** pinned to the top */
    public boolean isTop;
    /** set to do-not-disturb */
    public boolean isSilent;
}
