/*
 * Persists a message being sent and then notifies ChatManager. It writes to the history and
 * last-message tables and to msgDao's last-message and message stores, then calls onSendPrepare.
 */
package com.valsalio.didi.main.im.message

import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.db.LastMessageTable
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.MessageResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendMsgSaveTask(
    private val viewModel:MessageViewModel,
    private val msgResponse: MessageResponse,
    private val message: Message,
    private val targetType:Int,
    private val msgBody:String,
    private val targetId:Long,
    private val msgHeader:String,
    private val refMsgBody:String,
    private val isRead:Int,
    private val targetName: String?,
    private val targetIcon: String?
) {
    /**
     * All writes happen inside the IO context. The suspension lasts until they finish, so
     * onSendPrepare always follows the stored data.
     */
    suspend fun run() {
        withContext(Dispatchers.IO) {
            ChatHistoryTable.getInstance(MainApp.context).insertHistory(
                msgResponse
            )
            LastMessageTable.getInstance(MainApp.context).insertLast(
                msgResponse
            )
            // saveLastMsg and saveMsg get identical arguments, except that each reads its own
            // current time. The two timestamps can therefore differ by a few milliseconds. The
            // third argument is fixed at 0 and three list and sender fields are null.
            viewModel.msgDao.saveLastMsg(
                message.msgUuid,
                targetType,
                0,
                message.senderId,
                null,
                null,
                message.content.type,
                System.currentTimeMillis(),
                msgBody,
                targetId,
                null as List<String>?,
                msgHeader,
                refMsgBody,
                isRead,
                targetName,
                targetIcon
            )
            viewModel.msgDao.saveMsg(
                message.msgUuid,
                targetType,
                0,
                message.senderId,
                null,
                null,
                message.content.type,
                System.currentTimeMillis(),
                msgBody,
                targetId,
                null as List<String>?,
                msgHeader,
                refMsgBody,
                isRead,
                targetName,
                targetIcon
            )
        }
        // This runs back on the caller's dispatcher once the IO block returns. It uses yet another
        // fresh timestamp.
        ChatManager.Instance().onSendPrepare(message, System.currentTimeMillis())
    }
}
