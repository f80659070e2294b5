/*
 * Runs on some executor's thread for one received message. It blocks while writing the message to
 * the last-message and history tables, then passes it, parsed, as a single-element list to
 * ChatManager.
 */
package com.valsalio.didi.main.im.message

import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.db.LastMessageTable
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.MessageResponse
import java.util.Collections

internal class ReceiveMsgRunnable(private val response: MessageResponse) : Runnable {

    override fun run() {
        LastMessageTable.getInstance(MainApp.context).insertLast(response)
        ChatHistoryTable.getInstance(MainApp.context).insertHistory(response)
        val messageInfo = Message.parseData(response)

        ChatManager.Instance().onReceiveMessage(
            Collections.singletonList(messageInfo), false
        )
    }
}
