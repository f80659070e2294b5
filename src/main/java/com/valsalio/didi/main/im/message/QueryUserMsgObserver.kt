/*
 * Handles a fetched page of messages for one conversation, given in sort order. Each entry is
 * marked Sent and, if it is a text message, its body may be decrypted; it is then wrapped as a
 * UiMessage and stored by IO coroutines launched on the view model's scope. The whole list then
 * goes to newMessageLiveData. Entries whose fromType is 997 or 215 are dropped from both display
 * and storage.
 */
package com.valsalio.didi.main.im.message

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.db.ChatHistoryTable
import com.valsalio.didi.db.LastMessageTable
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.MessageResponse
import com.valsalio.didi.model.UiMessage
import com.valsalio.didi.utils.AESUtil
import com.valsalio.didi.utils.RSAUtil
import com.valsalio.didi.utils.SpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * targetId is the group key and also a superAdmin check. fromId is used only for that check. sort
 * equal to "DOWN" turns on the last-message update.
 */
class QueryUserMsgObserver(
    private val viewModel:MessageViewModel,
    private val targetId: Long,
    private val fromId: Long,
    private val sort: String ): BaseObserver<List<MessageResponse?>?>() {

    override fun onSuccess(messages: List<MessageResponse?>?) {
        if (messages?.isNotEmpty() == true) {
            val data: MutableList<UiMessage> = ArrayList()
            val iterator = messages.iterator()
            var index = 0
            while (iterator.hasNext()) {
                // A null entry throws here and aborts the whole page before anything is published.
                val next = iterator.next()!!
                next.setMessageStatus(MessageStatus.Sent)
                val targetType = next.targetType
                val contentType = next.msgType
                val contentBody = next.msgBody
                if (next.fromType != 997 && next.fromType != 215) {
                    if (targetType == Conversation.ConversationType.Group.value && contentType == 1) {
                        if (contentBody != null) {
                            // Group text uses the target id's decimal string as the AES key. A
                            // null text is decrypted as an empty string.
                            contentBody.text = AESUtil.decrypt(contentBody.text ?: "", targetId.toString())
                        }
                    }else{
                        // If either id equals the super admin's, single-chat text is kept exactly
                        // as received.
                        if(targetId != ChatManager.Instance().superAdmin && fromId != ChatManager.Instance().superAdmin){
                            if (targetType == Conversation.ConversationType.Single.value && contentType == 1) {
                                if (contentBody != null) {
                                    // Own messages went out encrypted with the friend's key: the stored copy is read instead.
                                    contentBody.text = (if (next.fromId.toString() == SpUtil.getUserId()) ChatHistoryTable.getInstance(MainApp.context).findText(next.targetId.toString(), next.reqId) else null)
                                        ?: RSAUtil.decryptByPrivateKey(contentBody.text ?: "", SpUtil.getCreateKey())
                                }
                            }
                        }
                    }
                    val messageInfo = Message.parseData(next)
                    data.add(UiMessage(messageInfo))
                    // Only the last message of a "DOWN" page also updates the last-message records
                    if(sort == "DOWN"&& index == messages.size-1){
                        // Each launch runs on IO while the loop continues. The LiveData can
                        // therefore be set before these writes finish.
                        viewModel.viewModelScope.launch {
                            withContext(Dispatchers.IO) {
                                ChatHistoryTable.getInstance(MainApp.context).insertHistory(
                                    next
                                )
                                LastMessageTable.getInstance(MainApp.context).insertLast(
                                    next
                                )
                                val result = viewModel.msgDao.saveLastMsg(next)
                                // This is called with a null list, after saveLastMsg has returned.
                                ChatManager.Instance().onReceiveMessage(null, false)
                                Log.d("saveLastMsg", "saveLastMsg ${result}")
                                viewModel.msgDao.saveMsg(next)
                            }
                        }
                    }else{
                        viewModel.viewModelScope.launch {
                            withContext(Dispatchers.IO) {
                                ChatHistoryTable.getInstance(MainApp.context).insertHistory(
                                    next
                                )
                                viewModel.msgDao.saveMsg(next)
                            }
                        }
                    }
                }
                index++
            }
            // LiveData's value setter must be called on the main thread. An empty or null page
            // leaves the LiveData unchanged.
            viewModel.newMessageLiveData.value = data
        }
    }

    /**
     * This only delegates. A failed query publishes nothing to newMessageLiveData.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
