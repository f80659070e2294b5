/*
 * Turns a server page of message history into UI messages. Each message is marked sent, encrypted
 * text bodies are decrypted in place, and the message is converted and collected for
 * newMessageLiveData. Each kept message is also saved to the chat history table and the message
 * DAO, in its own coroutine on the IO dispatcher in the view model scope. When sort is DOWN, the
 * final message also updates the last-message stores and triggers a ChatManager call.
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
 * 群历史消息解析
 * @property viewModel MessageViewModel
 * @property targetId Long
 * @constructor
 */
class QueryGroupMsgObserver(
    private val viewModel: MessageViewModel,
    private val targetId: Long,
    private val sort: String
) : BaseObserver<List<MessageResponse>?>() {

    override fun onSuccess(data: List<MessageResponse>?) {
        data?.let {
            if (it.isNotEmpty()) {
                val list = mutableListOf<UiMessage>()
                for (i in it.indices) {
                    val msg = it[i]
                    // The status is set before saving, so the stored copies also carry Sent.
                    msg.messageStatus = MessageStatus.Sent
                    val targetType = msg.targetType
                    val msgType = msg.msgType
                    val msgBody = msg.msgBody

                    // Messages with fromType 997 skip decryption, display and storage.
                    if (msg.fromType != 997) {
                        if (targetType == Conversation.ConversationType.Group.value && msgType == 1) {
                            //群消息，解密
                            if (msgBody != null) {
                                // Group text is decrypted with targetId as a string key, and a
                                // null text is decrypted as an empty string.
                                msgBody.setText(
                                    AESUtil.decrypt(msgBody.getText() ?: "", "" + targetId)
                                )
                            }
                        } else if (targetType == Conversation.ConversationType.Single.value && msgType == 1) {
                            //单聊加密
                            if (msgBody != null) {
                                // Single-chat text is decrypted with the private key read from
                                // SpUtil.
                                msgBody.setText(
                                    RSAUtil.decryptByPrivateKey(
                                        msgBody.getText() ?: "",
                                        SpUtil.getCreateKey()
                                    )
                                )
                            }
                        }
                        // Parsing runs after decryption, so the UI gets the decrypted text.
                        list.add(UiMessage(Message.parseData(msg)))

                        //查询完历史消息，同时保存到本地
                        if (sort == "DOWN" && i == it.size -1) {
                            // Only the last item of a DOWN page takes this branch, so only that
                            // message updates the last-message stores.
                            viewModel.viewModelScope.launch {
                                withContext(Dispatchers.IO) {
                                    ChatHistoryTable.getInstance(MainApp.context).insertHistory(msg)
                                    LastMessageTable.getInstance(MainApp.context).insertLast(msg)

                                    // The result of saveLastMsg is only logged.
                                    val b = viewModel.msgDao.saveLastMsg(msg)
                                    // Runs only after the history and last-message writes in the
                                    // same IO block.
                                    ChatManager.Instance().onReceiveMessage(null, false)
                                    Log.d("saveLastMsg", "saveLastMsg " + b)
                                    viewModel.msgDao.saveMsg(msg)
                                }
                            }
                        } else {
                            // Covers every earlier item, and every item when sort is not DOWN.
                            viewModel.viewModelScope.launch {
                                withContext(Dispatchers.IO) {
                                    ChatHistoryTable.getInstance(MainApp.context).insertHistory(msg)
                                    viewModel.msgDao.saveMsg(msg)
                                }
                            }
                        }
                    }
                }
                // Set on the calling thread once the loop ends, while the launched saves may still
                // be running. If every message is filtered out, the list is empty.
                viewModel.newMessageLiveData.value = list
            }
        }

    }

    /**
     * Failures leave all LiveData unchanged.
     */
    override fun onError(e: Throwable) {
    }

}
