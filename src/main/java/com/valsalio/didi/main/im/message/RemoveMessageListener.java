/*
 * Hands a removed message to the listener through onMessagedRemove.
 */
package com.valsalio.didi.main.im.message;

import com.valsalio.didi.model.Message;

/**
 * 消息删除回调
 */
public interface RemoveMessageListener {

    void onMessagedRemove(Message message);
}
