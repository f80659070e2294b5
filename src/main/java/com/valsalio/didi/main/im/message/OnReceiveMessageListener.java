package com.valsalio.didi.main.im.message;

import com.valsalio.didi.model.Message;

import java.util.List;

/**
 * 收到消息监听事件
 * 收到单人或群消息均回调到此
 */
public interface OnReceiveMessageListener {

    /**
     * 接收到消息回调
     * @param messages 收到的消息
     * @param hasMore 是否还有剩余未收到的消息
     */
    void onReceiveMessage(List<Message> messages, boolean hasMore);
}
