package com.valsalio.didi.main.im.message

import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.model.UiMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载最新消息
 * The newest page of the chat's local history, oldest first, into messages.
 */
internal suspend fun loadNewMessagesCoroutine(viewModel: MessageViewModel, targetId: Long) {
    viewModel.messages.value = withContext(Dispatchers.IO) {
        val result: MutableList<UiMessage> = ChatHistoryTable.getInstance(MainApp.context)
            .findHistory(targetId.toString(), 0, viewModel.MESSAGE_LOAD_COUNT_PER_TIME)
        result.reverse()
        result
    }
}
