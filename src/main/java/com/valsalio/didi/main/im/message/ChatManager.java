/*
 * Holds one process-wide chat state and carries changes between storage and the chat screens.
 * Callers reach it through Instance(), which creates it lazily. Writes to LastMessageTable,
 * ChatHistoryTable and MsgDao are posted to a single HandlerThread, so they run one at a time in
 * posting order. Each write then re-reads what changed and posts it to the matching listener list
 * through mainHandler. Group and friend data come from ApiService calls observed on the main
 * thread and fill in-memory caches, which setUserId and disconnect empty.
 */
package com.valsalio.didi.main.im.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.db.LastMessageTable;
import com.valsalio.didi.db.MsgDao;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.main.im.service.JWebSocketClientService;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.GroupChatListBean;
import com.valsalio.didi.model.GroupDataBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 聊天管理
 * Holds the chat state of the logged-in user: the conversation list kept in LastMessageTable, the
 * friend, key and group caches, and the listeners of the chat screens. Stores are written on
 * workHandler; listeners are always called on the main thread, since they set LiveData.
 */
public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();

    /**
     * User id of the system account: its chat is titled with the app name and sent unencrypted,
     * and it is kept out of the friend pickers.
     */
    private static final long SUPER_ADMIN_ID = 10000L;

    /**
     * The single instance; init is synchronized so that two callers cannot both create it.
     */
    private static ChatManager INST;

    private final Context context;
    private final Handler mainHandler;
    /**
     * Backed by its own HandlerThread started in the constructor; a clear posted before a
     * mark-unread is stored in that order.
     */
    private final Handler workHandler;

    private String userId;
    /**
     * volatile so that a value set on one thread is seen by reads on the work thread and
     * elsewhere.
     */
    private volatile long currentTargetId;
    private GroupDataBean currentGroupInfo;
    private volatile int friendRequestUnreadCount;

    // friend id -> friend row / public key, filled by the contact screens
    private final LruCache<String, FriendsLsitBean.RowsBean> friendListCache = new LruCache<>(2000);
    private final LruCache<String, String> friendPubKeyCache = new LruCache<>(2000);
    // group id -> group row, filled by queryGroupList
    private final Map<String, GroupChatListBean.ChatListBean> groupCache = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lists let the main thread iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private final List<OnReceiveMessageListener> onReceiveMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnConversationInfoUpdateListener> conversationInfoUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnSendMessageListener> sendMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnRemoveConversationListener> removeConversationListeners = new CopyOnWriteArrayList<>();
    private final List<RemoveMessageListener> removeMessageListeners = new CopyOnWriteArrayList<>();

    private ChatManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("chat-work");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    /**
     * Called once from MainApp.onCreate.
     */
    public static synchronized void init(Context context) {
        if (INST == null) {
            INST = new ChatManager(context);
        }
    }

    public static ChatManager Instance() {
        // Falls back to init with the app context when called before MainApp has created the
        // instance.
        if (INST == null) {
            init(MainApp.getContext());
        }
        return INST;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The thread the chat stores are written on.
     */
    public Handler getWorkHandler() {
        return workHandler;
    }

    public long getSuperAdmin() {
        return SUPER_ADMIN_ID;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A new user drops the caches of the one before.
     */
    public void setUserId(String userId) {
        // The first login (no previous id) and a repeated login with the same id keep the caches;
        // only a change of user clears them, including a change to null.
        if (this.userId != null && !this.userId.equals(userId)) {
            clearUserState();
        }
        this.userId = userId;
    }

    /**
     * The id of the chat open on screen, 0 when none is; its messages do not count as unread.
     */
    public long getCurrentTargetId() {
        return currentTargetId;
    }

    public void setCurrentTargetId(long currentTargetId) {
        this.currentTargetId = currentTargetId;
    }

    public GroupDataBean getCurrentGroupInfo() {
        return currentGroupInfo;
    }

    public void setCurrentGroupInfo(GroupDataBean currentGroupInfo) {
        this.currentGroupInfo = currentGroupInfo;
    }

    // ---------------------------------------------------------------- caches

    public LruCache<String, FriendsLsitBean.RowsBean> getFriendListCache() {
        return friendListCache;
    }

    public LruCache<String, String> getFriendPubKeyCache() {
        return friendPubKeyCache;
    }

    public FriendsLsitBean.RowsBean getFriendCache(long friendId) {
        return friendListCache.get(String.valueOf(friendId));
    }

    /**
     * The friend's public key, which single-chat text is encrypted with; null when unknown.
     */
    public String getFriendPubKeyCache(String friendId) {
        return friendPubKeyCache.get(friendId);
    }

    public GroupChatListBean.ChatListBean getGroupInfo(String groupId) {
        // A null id returns null, because ConcurrentHashMap rejects null keys.
        return groupId == null ? null : groupCache.get(groupId);
    }

    /**
     * Loads the groups of this user into the group cache, then lets the lists redraw with their
     * names.
     */
    public void queryGroupList() {
        RetrofitClient.get().getRetrofit().create(ApiService.class).getGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GroupChatListBean>() {
                    @Override
                    public void onSuccess(GroupChatListBean data) {
                        // A null body leaves the previous cache in place.
                        if (data == null) {
                            return;
                        }
                        // Clearing before refilling drops groups the user has left. A group in
                        // several lists keeps the row of the last list put: owner over manage over
                        // join.
                        groupCache.clear();
                        putGroups(data.getJoinList());
                        putGroups(data.getManageList());
                        putGroups(data.getOwnerList());
                        // A null message list signals listeners to redraw without new messages,
                        // now with group names available.
                        onReceiveMessage(null, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "queryGroupList", e);
                    }
                });
    }

    private void putGroups(List<GroupChatListBean.ChatListBean> groups) {
        if (groups == null) {
            return;
        }
        for (GroupChatListBean.ChatListBean group : groups) {
            // Rows without an id are skipped because the id is the cache key.
            if (group != null && group.getId() != null) {
                groupCache.put(group.getId(), group);
            }
        }
    }

    /**
     * A friend published a new key pair (msgType 13): reload the friend list so that the next
     * messages are encrypted with the new keys.
     */
    public void OnReceiveRefreshPub() {
        String uid = SpUtil.getUserId();
        // Nothing is requested while no user id is stored.
        if (uid == null || uid.isEmpty()) {
            return;
        }
        RetrofitClient.get().getRetrofit().create(ApiService.class).getFriendsList(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<FriendsLsitBean>() {
                    @Override
                    public void onSuccess(FriendsLsitBean data) {
                        if (data == null || data.getRows() == null) {
                            return;
                        }
                        for (FriendsLsitBean.RowsBean row : data.getRows()) {
                            if (row == null || row.getFriendId() == null) {
                                continue;
                            }
                            // Rows are added or replaced by friend id, and the caches are not
                            // cleared first, so friends missing from the answer keep their old
                            // entries.
                            friendListCache.put(row.getFriendId(), row);
                            // LruCache rejects null values, so a friend without a key is stored
                            // with an empty string.
                            friendPubKeyCache.put(row.getFriendId(), row.getPubKey() == null ? "" : row.getPubKey());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "OnReceiveRefreshPub", e);
                    }
                });
    }

    // ---------------------------------------------------------------- friend requests

    public int getFriendRequestUnreadCount() {
        return friendRequestUnreadCount;
    }

    public void setFriendUnreadCount(int count) {
        friendRequestUnreadCount = count;
    }

    // ---------------------------------------------------------------- conversations

    /**
     * The conversations of the given types and lines, pinned ones first, then newest first.
     * Reads the store on the calling thread.
     */
    public List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        // Order comes from findConversations; this method only filters it. A null lines list keeps
        // every conversation; otherwise the conversation's line must be in the list.
        List<ConversationInfo> infos = LastMessageTable.getInstance(context).findConversations(types);
        List<ConversationInfo> result = new ArrayList<>();
        for (ConversationInfo info : infos) {
            if (lines == null || lines.contains(info.conversation.line)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Sets the conversation's unread count to 0. async runs the store write on workHandler,
     * otherwise it runs on the calling thread.
     */
    public void clearUnreadStatus(Conversation conversation, boolean async) {
        Runnable clear = () -> {
            // The store is written first and notifyUnreadStatus re-reads it afterwards, so
            // listeners get the count after the write.
            LastMessageTable.getInstance(context).clearUnread(conversation.targetId);
            notifyUnreadStatus(conversation);
        };
        if (async) {
            workHandler.post(clear);
        } else {
            clear.run();
        }
    }

    /**
     * Marks the conversation as unread again.
     */
    public void setReadStatus(Conversation conversation) {
        // Unlike clearUnreadStatus, this always runs on workHandler.
        workHandler.post(() -> {
            LastMessageTable.getInstance(context).markUnread(conversation.targetId);
            notifyUnreadStatus(conversation);
        });
    }

    private void notifyUnreadStatus(Conversation conversation) {
        // Re-read on the calling thread before posting, so the listeners receive the stored row.
        // When no row exists, they get a new ConversationInfo holding only the conversation.
        ConversationInfo info = findConversationInfo(conversation);
        mainHandler.post(() -> {
            for (OnConversationInfoUpdateListener listener : conversationInfoUpdateListeners) {
                listener.onConversationUnreadStatusClear(info, info.unreadCount);
            }
        });
    }

    /**
     * Pins (tag 1) or unpins (tag 0) the conversation.
     */
    public void setTagStatus(Conversation conversation, int tag) {
        // The store receives the raw tag; listeners get pinned only for tag 1, and unpinned for
        // any other value.
        workHandler.post(() -> {
            LastMessageTable.getInstance(context).setTag(conversation.targetId, tag);
            ConversationInfo info = findConversationInfo(conversation);
            mainHandler.post(() -> {
                for (OnConversationInfoUpdateListener listener : conversationInfoUpdateListeners) {
                    listener.onConversationTopUpdate(info, tag == 1);
                }
            });
        });
    }

    /**
     * Sets do-not-disturb on (type 1) or off (type 0) for the conversation.
     */
    public void setDisturbType(Conversation conversation, int type) {
        // The store receives the raw type; listeners get silent only for type 1.
        workHandler.post(() -> {
            LastMessageTable.getInstance(context).setDisturb(conversation.targetId, type);
            ConversationInfo info = findConversationInfo(conversation);
            mainHandler.post(() -> {
                for (OnConversationInfoUpdateListener listener : conversationInfoUpdateListeners) {
                    listener.onConversationSilentUpdate(info, type == 1);
                }
            });
        });
    }

    /**
     * Never returns null: a conversation without a stored row gets a new ConversationInfo holding
     * only the given conversation.
     */
    private ConversationInfo findConversationInfo(Conversation conversation) {
        ConversationInfo info = LastMessageTable.getInstance(context).findConversation(conversation.targetId);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
        }
        return info;
    }

    /**
     * Takes the conversation off the list; clearMsg also marks its messages deleted.
     */
    public void removeConversation(Conversation conversation, boolean clearMsg) {
        workHandler.post(() -> {
            LastMessageTable.getInstance(context).deleteLast(conversation.targetId);
            if (clearMsg) {
                ChatHistoryTable.getInstance(context).deleteMessages(String.valueOf(conversation.targetId));
            }
            // Listeners are told only after the store writes, so a list reloaded in the callback
            // no longer contains the conversation.
            notifyConversationRemoved(conversation);
        });
    }

    /**
     * Takes the conversation off the list; clearMsg also erases its messages from the stores.
     */
    public void cleanAndRemoveConversation(Conversation conversation, boolean clearMsg) {
        workHandler.post(() -> {
            LastMessageTable.getInstance(context).deleteLast(conversation.targetId);
            if (clearMsg) {
                ChatHistoryTable.getInstance(context).deleteAllMessages(String.valueOf(conversation.targetId));
                // The conversation is also removed from MsgDao by its target id.
                new MsgDao().deleteConversation(conversation.targetId);
            }
            notifyConversationRemoved(conversation);
        });
    }

    private void notifyConversationRemoved(Conversation conversation) {
        mainHandler.post(() -> {
            for (OnRemoveConversationListener listener : removeConversationListeners) {
                listener.onConversationRemove(conversation);
            }
        });
    }

    // ---------------------------------------------------------------- messages

    /**
     * Marks the message deleted in its chat's history.
     */
    public void deleteMessage(Message message) {
        // Messages without a conversation are ignored, because the history is keyed by the
        // conversation's targetId.
        if (message == null || message.conversation == null) {
            return;
        }
        workHandler.post(() -> {
            ChatHistoryTable.getInstance(context).deleteMessage(message.conversation.targetId, message.messageId);
            mainHandler.post(() -> {
                for (RemoveMessageListener listener : removeMessageListeners) {
                    listener.onMessagedRemove(message);
                }
            });
        });
    }

    /**
     * Stores that a voice message of the open chat was heard.
     */
    public void setMediaMessagePlayed(long messageId) {
        // currentTargetId is read now, on the caller's thread, so switching chats before the task
        // runs does not move the update to another chat.
        long targetId = currentTargetId;
        workHandler.post(() -> ChatHistoryTable.getInstance(context).updateMessageStatus(targetId, messageId, MessageStatus.Played));
    }

    /**
     * Hands received messages to the listeners on the main thread. A null list only tells them that
     * the stores changed.
     */
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        mainHandler.post(() -> {
            for (OnReceiveMessageListener listener : onReceiveMessageListeners) {
                listener.onReceiveMessage(messages, hasMore);
            }
        });
    }

    /**
     * Like the other onSend methods, this only relays to listeners on the main thread; nothing is
     * stored here.
     */
    public void onSendPrepare(Message message, long savedTime) {
        mainHandler.post(() -> {
            for (OnSendMessageListener listener : sendMessageListeners) {
                listener.onSendPrepare(message, savedTime);
            }
        });
    }

    public void onSendSuccess(Message message) {
        mainHandler.post(() -> {
            for (OnSendMessageListener listener : sendMessageListeners) {
                listener.onSendSuccess(message);
            }
        });
    }

    public void onSendFail(Message message, int errorType) {
        mainHandler.post(() -> {
            for (OnSendMessageListener listener : sendMessageListeners) {
                listener.onSendFail(message, errorType);
            }
        });
    }

    // ---------------------------------------------------------------- connection

    /**
     * Logout: closes the socket and drops the state of this user.
     */
    public void disconnect() {
        // Stopping the service closes the socket. Because userId is left null, the next setUserId
        // does not clear the already empty state again.
        context.stopService(new Intent(context, JWebSocketClientService.class));
        clearUserState();
        userId = null;
    }

    private void clearUserState() {
        // 0 means no chat is open.
        currentTargetId = 0;
        currentGroupInfo = null;
        friendRequestUnreadCount = 0;
        groupCache.clear();
        friendListCache.evictAll();
        friendPubKeyCache.evictAll();
    }

    // ---------------------------------------------------------------- listeners

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // A null or already registered listener is not added, so registering the same listener
        // twice still delivers each event once.
        if (listener != null && !onReceiveMessageListeners.contains(listener)) {
            onReceiveMessageListeners.add(listener);
        }
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // Listeners stay referenced until they are removed, so each screen must remove what it
        // added.
        onReceiveMessageListeners.remove(listener);
    }

    public void addConversationInfoUpdateListener(OnConversationInfoUpdateListener listener) {
        if (listener != null && !conversationInfoUpdateListeners.contains(listener)) {
            conversationInfoUpdateListeners.add(listener);
        }
    }

    public void removeConversationInfoUpdateListener(OnConversationInfoUpdateListener listener) {
        conversationInfoUpdateListeners.remove(listener);
    }

    public void addSendMessageListener(OnSendMessageListener listener) {
        if (listener != null && !sendMessageListeners.contains(listener)) {
            sendMessageListeners.add(listener);
        }
    }

    public void removeSendMessageListener(OnSendMessageListener listener) {
        sendMessageListeners.remove(listener);
    }

    public void addRemoveConversationListener(OnRemoveConversationListener listener) {
        if (listener != null && !removeConversationListeners.contains(listener)) {
            removeConversationListeners.add(listener);
        }
    }

    public void removeRemoveConversationListener(OnRemoveConversationListener listener) {
        removeConversationListeners.remove(listener);
    }

    public void addRemoveMessageListener(RemoveMessageListener listener) {
        if (listener != null && !removeMessageListeners.contains(listener)) {
            removeMessageListeners.add(listener);
        }
    }

    public void removeRemoveMessageListener(RemoveMessageListener listener) {
        removeMessageListeners.remove(listener);
    }
}
