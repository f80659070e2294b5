package com.valsalio.didi.db;

/**
 * The last message of one conversation as MsgDao keeps it; targetId is the conversation's id.
 */
public class LastMessage extends MessageHistory {
}
