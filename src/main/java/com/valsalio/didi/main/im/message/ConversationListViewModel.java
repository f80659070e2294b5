/*
 * Keeps the conversation list screen in sync with the ChatManager singleton. The constructor
 * registers the model for receive, send, conversation-update and removal events, and onCleared
 * unregisters it. Each event re-queries ChatManager for the filtered conversation list and posts
 * the result, the summed unread counts, or both, to LiveData. The list and unread LiveData are
 * created only when their getters are first called, and reloads do nothing until then.
 * queryLastMessage pulls recent messages from the server, filters and decrypts them, stores them
 * in LastMessageTable, and then triggers the same reloads.
 */
package com.valsalio.didi.main.im.message;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.valsalio.didi.api.ChatService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.BaseViewModel;
import com.valsalio.didi.db.LastMessageTable;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.model.UnreadCount;
import com.valsalio.didi.utils.AESUtil;
import com.valsalio.didi.utils.RSAUtil;
import com.valsalio.didi.utils.SpUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ConversationListViewModel extends BaseViewModel implements OnReceiveMessageListener, OnConversationInfoUpdateListener, OnSendMessageListener, OnRemoveConversationListener, RemoveMessageListener {
    /**
     * Stays null until conversationListLiveData() is called; reloadConversationList returns early
     * while it is null.
     */
    private MutableLiveData<List<ConversationInfo>> conversationListLiveData;

    private MutableLiveData<UnreadCount> unreadCountLiveData;
    private MutableLiveData<Integer> connectionStatusLiveData = new MutableLiveData<>();
    /**
     * Written with setValue, so it must be updated on the main thread.
     */
    private MutableLiveData<Integer> friendRequestCountLiveData = new MutableLiveData<>();

    private List<Conversation.ConversationType> types = Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group);
    private List<Integer> lines = Collections.singletonList(0);
    private AtomicInteger loadingCount = new AtomicInteger(0);

    public ConversationListViewModel() {
        ChatManager.Instance().addOnReceiveMessageListener(this);
        ChatManager.Instance().addConversationInfoUpdateListener(this);
        ChatManager.Instance().addSendMessageListener(this);
        ChatManager.Instance().addRemoveConversationListener(this);
        ChatManager.Instance().addRemoveMessageListener(this);
    }

    /**
     * Calls this() first so the listeners are registered before the filters are swapped.
     */
    public ConversationListViewModel(List<Conversation.ConversationType> types, List<Integer> lines) {
        this();
        this.types = types;
        this.lines = lines;
    }

    /**
     * Removes all five registrations so the ChatManager singleton no longer holds a reference to a
     * cleared model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        ChatManager.Instance().removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeConversationInfoUpdateListener(this);
        ChatManager.Instance().removeSendMessageListener(this);
        ChatManager.Instance().removeRemoveConversationListener(this);
        ChatManager.Instance().removeRemoveMessageListener(this);
    }

    public void reloadConversationList() {
        reloadConversationList(false);
    }

    /**
     * When async is false, the reload is skipped while loadingCount is above zero. Passing true
     * bypasses that check.
     */
    public void reloadConversationList(boolean async) {
        if (conversationListLiveData == null) {
            return;
        }
        if (!async && loadingCount.get() > 0) {
            return;
        }
        loadingCount.incrementAndGet();
        loadingCount.decrementAndGet();
        // Uses postValue, so this method can be called from a background thread.
        List<ConversationInfo> conversationInfos = ChatManager.Instance().getConversationList(types, lines);
        conversationListLiveData.postValue(conversationInfos);
    }


    /**
     * Asks the server for the current user's last messages since that user's stored last online
     * time.
     */
    public void queryLastMessage() {
        addSubscribe(create(ChatService.class).getLastMsg(SpUtil.getUserId(), SpUtil.getLastOnlineTime(SpUtil.getUserId())),
                new BaseObserver<List<MessageResponse>>() {
                    @Override
                    public void onSuccess(List<MessageResponse> data) {
                        // A null or empty response reloads nothing.
                        if (data != null && data.size() > 0) {
                            for (MessageResponse messageResponse : data) {
                                // Skips any message whose sender or target is the super admin id.
                                if (messageResponse.getTargetId() == ChatManager.Instance().getSuperAdmin() || messageResponse.getFromId() == ChatManager.Instance().getSuperAdmin()) {
                                    continue;
                                }
                                //好友请求
                                if (messageResponse.getFromType() == 212) {
                                    // A friend request from someone already cached with a
                                    // non-empty friendId is ignored. Otherwise the pending-request
                                    // counter is raised by one and the new value is pushed.
                                    FriendsLsitBean.RowsBean friend = ChatManager.Instance().getFriendCache(messageResponse.getFromId());
                                    if (friend != null && !TextUtils.isEmpty(friend.getFriendId())) {
                                        continue;
                                    }
                                    ChatManager.Instance().setFriendUnreadCount(ChatManager.Instance().getFriendRequestUnreadCount() + 1);
                                    friendRequestCountLiveData();
                                    continue;
                                }

                                //联系人删除
                                if (messageResponse.getFromType() == 211) {
                                    // Type 211 removes the single conversation with the sender.
                                    // Type 312 removes the group conversation keyed by fromId, but
                                    // only when the target is the current user; the stored user id
                                    // must parse as a long. Neither case ends processing, so the
                                    // message still reaches the store step below.
                                    ChatManager.Instance().cleanAndRemoveConversation(new Conversation(Conversation.ConversationType.Single, "", messageResponse.getFromId(), ""), true);
                                } else if (messageResponse.getFromType() == 312 && messageResponse.getTargetId() == Long.parseLong(SpUtil.getUserId())) {
                                    ChatManager.Instance().cleanAndRemoveConversation(new Conversation(Conversation.ConversationType.Group, "", messageResponse.getFromId(), ""), true);
                                }

                                // Messages of types 997 and 215 are not stored.
                                if (messageResponse.getFromType() != 997 && messageResponse.getFromType() != 215) {
                                    MessageResponse.MsgBodyBean msgBody = messageResponse.getMsgBody();
                                    //群组聊天内容解密
                                    if (msgBody != null && messageResponse.getTargetType() == 2 && messageResponse.getMsgType() == 1) {
                                        msgBody.setText(AESUtil.decrypt(msgBody.getText(), String.valueOf(messageResponse.getTargetId())));
                                    } else if ((messageResponse.getTargetId() != ChatManager.Instance().getSuperAdmin() || messageResponse.getFromId() != ChatManager.Instance().getSuperAdmin()) && msgBody != null && messageResponse.getTargetType() == 1 && messageResponse.getMsgType() == 1) {
                                        msgBody.setText(RSAUtil.decryptByPrivateKey(msgBody.getText(), SpUtil.getCreateKey()));
                                    }
                                    LastMessageTable.getInstance(MainApp.getContext()).insertLast(messageResponse);
                                }
                            }
                            // Runs once after the whole batch rather than once per message.
                            reloadConversationList();
                            reloadConversationUnreadStatus();
                        }


                    }


                });
    }


    /**
     * Uses the caller's filters, not the ones stored in this model.
     */
    public List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        return ChatManager.Instance().getConversationList(types, lines);
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterward, which
     * enables list reloads.
     */
    public MutableLiveData<List<ConversationInfo>> conversationListLiveData() {
        if (conversationListLiveData == null) {
            conversationListLiveData = new MutableLiveData<>();
        }
        return conversationListLiveData;
    }


    public MutableLiveData<UnreadCount> unreadCountLiveData() {
        if (unreadCountLiveData == null) {
            unreadCountLiveData = new MutableLiveData<>();
        }
        return unreadCountLiveData;
    }

    public MutableLiveData<Integer> connectionStatusLiveData() {
        return connectionStatusLiveData;
    }

    /**
     * Sums the three unread counters across the filtered conversations. For example, conversations
     * with unread 3 and 2 give a total unread of 5. An empty list posts all zeros.
     */
    public void reloadConversationUnreadStatus() {
        List<ConversationInfo> conversationInfos = ChatManager.Instance().getConversationList(types, lines);
        UnreadCount unreadCount = new UnreadCount();
        for (ConversationInfo info : conversationInfos) {
            unreadCount.unread += info.unreadCount.unread;
            unreadCount.unreadMention += info.unreadCount.unreadMention;
            unreadCount.unreadMentionAll += info.unreadCount.unreadMentionAll;
        }
        postUnreadCount(unreadCount);
    }

    /**
     * Drops the value while no observer-side LiveData has been requested.
     */
    private void postUnreadCount(UnreadCount unreadCount) {
        if (unreadCountLiveData == null) {
            return;
        }
        unreadCountLiveData.postValue(unreadCount);
    }

    private void setUnreadCount(UnreadCount unreadCount) {
        if (unreadCountLiveData == null) {
            return;
        }
        unreadCountLiveData.setValue(unreadCount);
    }


    /**
     * Every call rereads the counter from ChatManager and sets it with setValue, so calling this
     * getter also refreshes observers.
     */
    public MutableLiveData<Integer> friendRequestCountLiveData() {
        int unreadCount = getUnreadFriendRequestCount();
        friendRequestCountLiveData.setValue(unreadCount);
        return friendRequestCountLiveData;
    }

    private int getUnreadFriendRequestCount() {
        return ChatManager.Instance().getFriendRequestUnreadCount();
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        reloadConversationList(true);
        reloadConversationUnreadStatus();
        friendRequestCountLiveData();
    }

    public void clearConversationUnreadCount(ConversationInfo conversationInfo) {
        ChatManager.Instance().clearUnreadStatus(conversationInfo.conversation, false);
    }

    public void setConversationUnread(ConversationInfo conversationInfo) {
        ChatManager.Instance().setReadStatus(conversationInfo.conversation);
    }

    public void setConversationTop(ConversationInfo conversationInfo, boolean isTop) {
    }

    public void removeConversation(ConversationInfo conversationInfo) {
        ChatManager.Instance().cleanAndRemoveConversation(conversationInfo.conversation, true);
    }

    @Override
    public void onConversationDraftUpdate(ConversationInfo conversationInfo, String draft) {
        reloadConversationList();
    }

    public void clearMessages(Conversation conversation) {

    }

    @Override
    public void onConversationTopUpdate(ConversationInfo conversationInfo, boolean top) {
        reloadConversationList();
    }

    @Override
    public void onConversationSilentUpdate(ConversationInfo conversationInfo, boolean silent) {
        reloadConversationList();
    }

    @Override
    public void onConversationUnreadStatusClear(ConversationInfo conversationInfo, UnreadCount unreadCount) {
        reloadConversationList();
        reloadConversationUnreadStatus();
    }

    /**
     * Send events reload only the list, not the unread totals.
     */
    @Override
    public void onSendSuccess(Message message) {
        reloadConversationList();
    }

    @Override
    public void onSendFail(Message message, int errorType) {
        reloadConversationList();
    }

    @Override
    public void onSendPrepare(Message message, long savedTime) {
        reloadConversationList();
    }


    /**
     * Removal events can change unread counts, so both the list and the totals are recomputed.
     */
    @Override
    public void onMessagedRemove(Message message) {
        reloadConversationList();
        reloadConversationUnreadStatus();
    }

    @Override
    public void onConversationRemove(Conversation conversation) {
        reloadConversationList();
        reloadConversationUnreadStatus();
    }
}
