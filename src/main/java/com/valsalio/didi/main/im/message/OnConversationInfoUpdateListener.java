package com.valsalio.didi.main.im.message;

import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.UnreadCount;

/**
 * 会话信息更新回调
 */
public interface OnConversationInfoUpdateListener {

    /**
     * 会话消息未读数更新
     */
    void onConversationUnreadStatusClear(ConversationInfo info, UnreadCount unreadCount);

    /**
     * 会话Silent状态更新
     */
    void onConversationSilentUpdate(ConversationInfo info, boolean isSilent);

    /**
     * 会话Top状态更新
     */
    void onConversationTopUpdate(ConversationInfo info, boolean isTop);

    /**
     * 会话草稿更新
     */
    void onConversationDraftUpdate(ConversationInfo info, String draft);

}
