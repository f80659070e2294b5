/*
 * Handles the server reply to sending a chat message. On success it fills the response with the
 * local body, the send direction, Sent status, and the target name and icon. For a message that is
 * not forwarded, it then persists the message on an IO coroutine, marks the local message Sent,
 * pushes a merged UiMessage and notifies ChatManager. On error it marks the message Send_Failure,
 * updates the stored status, pushes the change and reports failure with code 0. Forwarded sends
 * ignore both outcomes.
 */
package com.valsalio.didi.main.im.message

import androidx.lifecycle.viewModelScope
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.db.LastMessageTable
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.MessageResponse
import com.valsalio.didi.model.UiMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SendNormalMsgObserver(private val viewModel: MessageViewModel, private val msgBodyBean: MessageResponse.MsgBodyBean?, private val targetName: String?, private val targetIcon: String?, private val forward: Boolean, private val message: Message?) : BaseObserver<MessageResponse?>() {

    override fun onSuccess(data: MessageResponse?) {
        data?.apply {
            // The locally built body replaces whatever body the response carried.
            msgBody = msgBodyBean
            msgDirection = MessageDirection.Send.value()
            messageStatus = MessageStatus.Sent
            setTargetName(this@SendNormalMsgObserver.targetName)
            setTargetIcon(this@SendNormalMsgObserver.targetIcon)
            when (this@SendNormalMsgObserver.forward) {
                false -> {
                    // The launch is asynchronous, so the status change, UI update and ChatManager
                    // callback below run before the database writes finish. If the view model is
                    // cleared, the writes are cancelled with viewModelScope.
                    viewModel.viewModelScope.launch {
                        // When msgBodyBean is null, nothing is persisted, but the UI and
                        // ChatManager are still told the send succeeded.
                        msgBodyBean?.let {
                            withContext(Dispatchers.IO) {
                                ChatHistoryTable.getInstance(MainApp.context).insertHistory(data)
                                LastMessageTable.getInstance(MainApp.context).insertLast(data)
                                viewModel.msgDao.saveLastMsg(data)
                                viewModel.msgDao.saveMsg(data)
                            }
                        }
                    }
                    message?.status = MessageStatus.Sent
                    viewModel.messageLiveData().value = UiMessage(Message.updateMessage(this, message))
                    ChatManager.Instance().onSendSuccess(message)
                }
                else -> {}
            }
        }
    }

    override fun onError(e: Throwable) {
        when (forward) {
            false -> {
                message?.status = MessageStatus.Send_Failure
                viewModel.viewModelScope.launch {
                    withContext(Dispatchers.IO) {
                        // message!! throws inside the coroutine if no local message was given.
                        ChatHistoryTable.getInstance(MainApp.context).updateMessageStatus(message!!.conversation.targetId, message.msgUuid, MessageStatus.Send_Failure)
                    }
                }
                // A null response is passed so that only the local message, now marked
                // Send_Failure, drives the UI update.
                viewModel.messageLiveData().value = UiMessage(Message.updateMessage(null, message))
                ChatManager.Instance().onSendFail(message, 0)
            }
            else -> {}
        }
    }
}
