/*
 * Loads one page of older chat history for targetId from the local history table on the IO
 * dispatcher and publishes it to oldMessageLive; when msgOrder is 0 the page also becomes the
 * messages list.
 */
package com.valsalio.didi.main.im.message

import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.model.UiMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取历史消息
 * @param targetId Long
 * @param msgOrder Long
 * @param pageSize Int
 */
suspend fun MessageViewModel.loadOldMessages(targetId: Long, msgOrder: Long, pageSize: Int) {
    oldMessageLive.value = withContext(Dispatchers.IO) {
        var list = mutableListOf<UiMessage>()

        val result = ChatHistoryTable.getInstance(MainApp.context)
            .findHistory(targetId.toString(), msgOrder, pageSize)
        // A null or empty result leaves the empty list, so observers get an empty list rather than
        // null.
        if (result != null && result.isNotEmpty()) {
            result.reverse()
            list = result
        }
        list
    }

    // A msgOrder of 0 marks the first page, which replaces the shown messages.
    if (msgOrder == 0L) {
        messages.value = oldMessageLive.value
    }

}
