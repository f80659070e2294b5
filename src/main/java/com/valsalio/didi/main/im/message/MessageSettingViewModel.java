package com.valsalio.didi.main.im.message;

import androidx.lifecycle.MutableLiveData;

import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.BaseViewModel;
import com.valsalio.didi.db.ChatHistoryTable;

/**
 * Chat settings: clears the messages of a conversation.
 */
public class MessageSettingViewModel extends BaseViewModel {
    private final MutableLiveData<Boolean> clearMsgStatus = new MutableLiveData<>();

    /**
     * Gets true once a clear has run.
     */
    public MutableLiveData<Boolean> getClearMsgStatus() {
        return clearMsgStatus;
    }

    /**
     * Marks every message of the friend's or group's chat deleted, on the chat store's thread.
     */
    public void clearMessages(String targetId) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            ChatHistoryTable.getInstance(MainApp.getContext()).deleteMessages(targetId);
            clearMsgStatus.postValue(true);
        });
    }
}
