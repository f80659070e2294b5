package com.valsalio.didi.model;

/**
 * Unread counters of one conversation, or their sum over the list.
 */
public class UnreadCount {
    public int unread;
    public int unreadMention;
    public int unreadMentionAll;
}
