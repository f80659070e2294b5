/*
 * Hands a removed conversation to the listener via onConversationRemove.
 */
package com.valsalio.didi.main.im.message;

import com.valsalio.didi.model.Conversation;

/**
 * 会话删除回调
 */
public interface OnRemoveConversationListener {

    void onConversationRemove(Conversation conversation);
}
