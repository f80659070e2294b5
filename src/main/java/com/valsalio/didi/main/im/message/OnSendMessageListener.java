package com.valsalio.didi.main.im.message;

import com.valsalio.didi.model.Message;

/**
 * 消息发送回调
 */
public interface OnSendMessageListener {

    /**
     * The server accepted the message.
     */
    void onSendSuccess(Message message);

    /**
     * The send failed; errorType is the reason, 0 when there is none to tell.
     */
    void onSendFail(Message message, int errorType);

    /**
     * The message was saved locally at savedTime and is on its way.
     */
    void onSendPrepare(Message message, long savedTime);
}
