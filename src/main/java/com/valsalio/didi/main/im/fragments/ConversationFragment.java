/*
 * Shows one conversation in a bottom-anchored RecyclerView and reacts to MessageViewModel
 * LiveData: new, updated and removed messages, server pages, and group settings that decide
 * whether input is enabled. onActivityCreated must create the view model before setupConversation
 * does any work. setupConversation resets the list and gates and subscribes once to the local
 * history. onInitialMessages then asks the server for messages from the newest known msgOrder. A
 * pull-down loads an older local page below firstMessageOrder and asks the server when that page
 * is empty. remoteSort and the loading flags decide which late answers still apply.
 */
package com.valsalio.didi.main.im.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsalio.didi.R;
import com.valsalio.didi.base.BaseFragment;
import com.valsalio.didi.main.im.ConversationInputPanel;
import com.valsalio.didi.main.im.adapter.ConversationMessageAdapter;
import com.valsalio.didi.main.im.audio.AudioPlayManager;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageViewModel;
import com.valsalio.didi.main.im.message.notification.NotificationMessageContent;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.GroupDataBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.MyAppUtil;
import com.valsalio.didi.utils.SpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one friend or group: the message list fed by MessageViewModel, the input panel
 * and its "more" entries. The list starts from the local history, then asks the server for what
 * came after; pulling down loads older pages, from the device first and then from the server.
 */
public class ConversationFragment extends BaseFragment {
    /**
     * Size of one older local page. A server page at least this large is taken to have more
     * messages after it.
     */
    private static final int PAGE_SIZE = 30;
    private static final String SORT_UP = "UP";
    private static final String SORT_DOWN = "DOWN";

    private Conversation conversation;
    private String conversationTitle;
    private long focusMessageId;
    private String channelPrivateChatUser;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConversationInputPanel inputPanel;
    private ConversationMessageAdapter adapter;
    private MessageViewModel messageViewModel;

    /**
     * Each history LiveData is observed once per fragment. A second observe with a new method
     * reference would add a second observer and handle each page twice.
     */
    private boolean observingMessages;
    private boolean observingOldMessages;
    /**
     * initialLoaded holds back pull-down until the first local page is shown. loadingOld blocks a
     * second older-page request while one is out.
     */
    private boolean initialLoaded;
    private boolean loadingOld;
    /**
     * The older-page value already present when observing starts. LiveData delivers it on
     * subscription, and it is skipped by identity.
     */
    private List<UiMessage> staleOldPage;
    /**
     * Sort of the server page asked for and not answered yet, or null.
     */
    private String remoteSort;
    private GroupDataBean groupInfo;
    private GroupDataBean myGroupInfo;

    /**
     * For the system's restore. ConversationActivity adds a new fragment then, so this one, which
     * has no conversation, removes itself.
     */
    public ConversationFragment() {
    }

    public ConversationFragment(Conversation conversation, String title, long toFocusMessageId, String channelPrivateChatUser) {
        this.conversation = conversation;
        this.conversationTitle = title;
        this.focusMessageId = toFocusMessageId;
        this.channelPrivateChatUser = channelPrivateChatUser;
    }

    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.conversation_fragment;
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // BaseFragment keeps the root view, so a second call finds it set up already.
        if (adapter != null) {
            return;
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.msgRecyclerView);
        inputPanel = rootView.findViewById(R.id.inputPanelFrameLayout);

        layoutManager = new LinearLayoutManager(getContext());
        // stackFromEnd keeps a short list against the bottom, next to the input panel.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        // A touch on the list puts the keyboard and the panels away.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MyAppUtil.hideSoftInput(requireContext(), recyclerView);
                inputPanel.collapse();
            }
            // Returning false leaves the touch to the list, so it still scrolls.
            return false;
        });
        swipeRefreshLayout.setOnRefreshListener(this::loadOlderMessages);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored fragment has no conversation and removes itself. commitAllowingStateLoss lets
        // the removal go through even if the state has already been saved.
        if (conversation == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // A second onActivityCreated on the same instance would add every observer again.
        if (messageViewModel != null) {
            return;
        }
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        inputPanel.init(this, messageViewModel);
        // Observers are added before setupConversation, so the values it sets reach them once the
        // fragment is started.
        observe();
        setupConversation(conversation, conversationTitle, focusMessageId, channelPrivateChatUser);
    }

    private void observe() {
        messageViewModel.messageLiveData().observe(this, this::onNewMessage);
        messageViewModel.messageUpdateLiveData().observe(this, uiMessage -> {
            if (isOfThisConversation(uiMessage)) {
                adapter.updateMessage(uiMessage);
            }
        });
        messageViewModel.messageRemovedLiveData().observe(this, uiMessage -> {
            if (isOfThisConversation(uiMessage)) {
                adapter.removeMessage(uiMessage);
            }
        });
        messageViewModel.loadNewMessageLiveData().observe(this, this::onServerMessages);
        messageViewModel.getGroupInfo().observe(this, data -> {
            groupInfo = data;
            updateGroupGates();
        });
        messageViewModel.getGroupMyInfo().observe(this, data -> {
            myGroupInfo = data;
            updateGroupGates();
        });
        messageViewModel.isGroupMember().observe(this, member -> updateInputState());
        messageViewModel.getMuteAll().observe(this, value -> updateInputState());
        messageViewModel.getMuteMember().observe(this, value -> updateInputState());
    }

    /**
     * Shows another conversation in this fragment (the activity reuses it for a new intent).
     */
    public void setupConversation(Conversation conversation, String title, long focusMessageId, String channelPrivateChatUser) {
        this.conversation = conversation;
        this.conversationTitle = title;
        this.focusMessageId = focusMessageId;
        this.channelPrivateChatUser = channelPrivateChatUser;
        if (messageViewModel == null) {
            // before the view exists: onActivityCreated picks these up
            return;
        }
        // An empty title falls back to the conversation's target.
        requireActivity().setTitle(TextUtils.isEmpty(title) ? conversation.target : title);
        // Marks this target as the one on screen. onPause sets it back to 0 and onResume restores
        // it.
        ChatManager.Instance().setCurrentTargetId(conversation.targetId);
        ChatManager.Instance().clearUnreadStatus(conversation, true);

        adapter.setMessages(null);
        // Until the first local page arrives, pull-down is off. A null remoteSort makes
        // onServerMessages drop every page until this conversation asks.
        initialLoaded = false;
        loadingOld = false;
        remoteSort = null;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        // Gates are unknown (null) until the group's settings arrive; null lets everything through.
        groupInfo = null;
        myGroupInfo = null;
        messageViewModel.isGroupMember().setValue(null);
        messageViewModel.getMuteAll().setValue(null);
        messageViewModel.getDisableSendIMGLive().setValue(null);
        messageViewModel.getDisableCopy().setValue(null);
        messageViewModel.getMuteMember().setValue(null);
        messageViewModel.getForbiddenSingle().setValue(null);
        inputPanel.setupConversation(conversation);
        // Only groups have settings to fetch. The answers arrive through getGroupInfo and
        // getGroupMyInfo, which call updateGroupGates.
        if (conversation.type == Conversation.ConversationType.Group) {
            String groupId = String.valueOf(conversation.targetId);
            messageViewModel.queryGroupInfo(groupId);
            messageViewModel.queryGroupMyInfo(groupId);
        }

        MutableLiveData<List<UiMessage>> messages = messageViewModel.getMessages(conversation.type, conversation.targetId);
        // LiveData delivers its current value, if any, on subscription. That delivery starts
        // onInitialMessages.
        if (!observingMessages) {
            observingMessages = true;
            messages.observe(this, this::onInitialMessages);
        }
    }

    /**
     * The newest page of the local history.
     */
    private void onInitialMessages(List<UiMessage> messages) {
        initialLoaded = true;
        swipeRefreshLayout.setEnabled(true);
        adapter.setMessages(messages);
        // A focusMessageId of 0, or one not in this page, gives -1 and the list scrolls to the
        // bottom.
        int focusPosition = focusMessageId > 0 ? adapter.getMessagePosition(focusMessageId) : -1;
        if (focusPosition >= 0) {
            adapter.getItem(focusPosition).isFocus = true;
            adapter.notifyItemChanged(focusPosition);
            recyclerView.scrollToPosition(focusPosition);
        } else {
            scrollToBottom();
        }
        // What the server has after the newest stored message, one deleted here included.
        List<UiMessage> stored = messageViewModel.findLastMessage(conversation.targetId);
        // Example: if the last positive order on screen is 120 and the newest stored message has
        // 125, the query starts from 125. With an empty list and an empty store, both values are
        // 0.
        queryServer(SORT_DOWN, Math.max(lastMessageOrder(), stored.isEmpty() ? 0 : stored.get(0).message.msgOrder));
    }

    private void loadOlderMessages() {
        // A pull before the first page, or during a load, only stops the spinner.
        if (!initialLoaded || loadingOld) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loadingOld = true;
        // Asks for up to PAGE_SIZE messages before the first positive msgOrder on screen.
        LiveData<List<UiMessage>> oldMessages = messageViewModel.loadOldMessages(conversation.type, 0,
                conversation.targetId, 0, firstMessageOrder(), PAGE_SIZE);
        if (!observingOldMessages) {
            observingOldMessages = true;
            // The value there now is an earlier page; only the one being loaded counts.
            staleOldPage = oldMessages.getValue();
            oldMessages.observe(this, this::onOlderMessages);
        }
    }

    private void onOlderMessages(List<UiMessage> messages) {
        // Skips deliveries when no load is out, and skips the list object already seen or handled,
        // compared by identity.
        if (!loadingOld || messages == staleOldPage) {
            return;
        }
        loadingOld = false;
        // Remembered so that the same list delivered again is not added twice.
        staleOldPage = messages;
        swipeRefreshLayout.setRefreshing(false);
        if (messages == null || messages.isEmpty()) {
            // Nothing older on the device: ask the server.
            queryServer(SORT_UP, firstMessageOrder());
            return;
        }
        adapter.addMessagesAtHead(messages);
        // Keeps the message that was first on screen at the top; it now sits at index
        // messages.size().
        layoutManager.scrollToPositionWithOffset(messages.size(), 0);
    }

    private void queryServer(String sort, long msgOrder) {
        // Recorded so that onServerMessages accepts pages only after this conversation has asked.
        remoteSort = sort;
        if (conversation.type == Conversation.ConversationType.Group) {
            messageViewModel.queryGroupMsg(conversation.targetId, msgOrder, sort);
        } else {
            messageViewModel.queryUserMsg(Long.parseLong(SpUtil.getUserId()), conversation.targetId, msgOrder, sort);
        }
    }

    private void onServerMessages(List<UiMessage> messages) {
        // Both pages may be out at once, and an empty page gets no answer: an older page is told by
        // its orders, and no answer is dropped once this conversation has asked.
        if (remoteSort == null || messages == null) {
            return;
        }
        // Keeps only this conversation's messages, sorted by ascending msgOrder, so the last one
        // is the newest.
        List<UiMessage> ours = new ArrayList<>();
        for (UiMessage message : messages) {
            if (isOfThisConversation(message)) {
                ours.add(message);
            }
        }
        Collections.sort(ours, (a, b) -> Long.compare(a.message.msgOrder, b.message.msgOrder));
        // A page whose newest order is below the first on screen is an older page. For example, a
        // page of orders 150 to 179 goes to the head when 200 is first on screen. With an empty
        // list firstMessageOrder is 0, so a page of positive orders is appended instead.
        // Overlapping pages also go through addNewMessage.
        if (!ours.isEmpty() && ours.get(ours.size() - 1).message.msgOrder < firstMessageOrder()) {
            adapter.addMessagesAtHead(ours);
            layoutManager.scrollToPositionWithOffset(ours.size(), 0);
        } else {
            for (UiMessage message : ours) {
                adapter.addNewMessage(message);
            }
            if (!ours.isEmpty()) {
                scrollToBottom();
            }
            // a full page: the server has more after it
            if (ours.size() >= PAGE_SIZE) {
                // Continues from the newest order now shown.
                queryServer(SORT_DOWN, lastMessageOrder());
            }
        }
    }

    private void onNewMessage(UiMessage uiMessage) {
        if (!isOfThisConversation(uiMessage)) {
            return;
        }
        // Measured before adding, so a user who scrolled up to read is not pulled to the bottom by
        // a received message. Messages sent by this user always scroll.
        boolean atBottom = !recyclerView.canScrollVertically(1);
        adapter.addNewMessage(uiMessage);
        Message message = uiMessage.message;
        if (message.direction == MessageDirection.Send || atBottom) {
            scrollToBottom();
        }
        if (message.direction == MessageDirection.Receive) {
            // read while on screen
            ChatManager.Instance().clearUnreadStatus(conversation, true);
            // A group event may have changed the group's settings.
            if (conversation.type == Conversation.ConversationType.Group && message.content instanceof NotificationMessageContent) {
                String groupId = String.valueOf(conversation.targetId);
                messageViewModel.queryGroupInfo(groupId);
                messageViewModel.queryGroupMyInfo(groupId);
            }
        }
    }

    private boolean isOfThisConversation(UiMessage uiMessage) {
        // Compares with the conversation shown now, so messages of other conversations delivered
        // through the same LiveData are left out.
        return uiMessage != null && uiMessage.message != null && conversation != null
                && conversation.equals(uiMessage.message.conversation);
    }

    private long firstMessageOrder() {
        // Returns the first positive msgOrder. Messages with order 0 or below are skipped, and an
        // empty list gives 0.
        for (UiMessage message : adapter.getMessages()) {
            if (message.message.msgOrder > 0) {
                return message.message.msgOrder;
            }
        }
        return 0;
    }

    private long lastMessageOrder() {
        List<UiMessage> messages = adapter.getMessages();
        // Scans from the end for the newest positive msgOrder, with 0 when there is none.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).message.msgOrder > 0) {
                return messages.get(i).message.msgOrder;
            }
        }
        return 0;
    }

    private void scrollToBottom() {
        // With no items there is nothing to scroll to.
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Turns the group's settings into what applies to this user: the owner (1) and managers (2) are
     * not held by the group-wide limits.
     */
    private void updateGroupGates() {
        if (conversation.type != Conversation.ConversationType.Group) {
            return;
        }
        // Example: authStatus 2 with forbiddenWordsStatus 1 gives muteAll 0. Any other authStatus
        // gives 1.
        boolean manager = myGroupInfo != null && (myGroupInfo.getAuthStatus() == 1 || myGroupInfo.getAuthStatus() == 2);
        if (groupInfo != null) {
            messageViewModel.getMuteAll().setValue(groupInfo.getForbiddenWordsStatus() == 1 && !manager ? 1 : 0);
            messageViewModel.getDisableSendIMGLive().setValue(groupInfo.getSendPicturesStatus() == 1 && !manager ? 1 : 0);
            messageViewModel.getDisableCopy().setValue(groupInfo.getCopyMessagesStauts() == 1 && !manager ? 1 : 0);
            // Passed on as it comes, without regard to role.
            messageViewModel.getForbiddenSingle().setValue(groupInfo.getMemberSingleChatStatus());
        }
        if (myGroupInfo != null) {
            // Personal muting applies whatever the role.
            messageViewModel.getMuteMember().setValue(myGroupInfo.getMutedStatus() == 1 ? 1 : 0);
        }
    }

    /**
     * Every gate LiveData calls this method, so input state is recomputed on each change. Checks
     * run in order: not a member, then personally muted, then all muted. A null value counts as
     * unknown and does not block input.
     */
    private void updateInputState() {
        if (conversation == null || conversation.type != Conversation.ConversationType.Group) {
            inputPanel.enableInput();
            return;
        }
        Boolean member = messageViewModel.isGroupMember().getValue();
        Integer muteMember = messageViewModel.getMuteMember().getValue();
        Integer muteAll = messageViewModel.getMuteAll().getValue();
        // The null check comes first, so an unknown membership is never unboxed.
        if (member != null && !member) {
            inputPanel.disableInput(getString(R.string.conv_not_group_member));
        } else if (muteMember != null && muteMember == 1) {
            inputPanel.disableInput(getString(R.string.conv_you_are_muted));
        } else if (muteAll != null && muteAll == 1) {
            inputPanel.disableInput(getString(R.string.conv_all_muted));
        } else {
            inputPanel.enableInput();
        }
    }

    /**
     * true when back only closed an open panel.
     */
    public boolean onBackPressed() {
        return inputPanel != null && inputPanel.collapse();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores this target as current when the screen returns, since onPause cleared it.
        if (conversation != null) {
            ChatManager.Instance().setCurrentTargetId(conversation.targetId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any voice clip, and its listener is told onStop.
        AudioPlayManager.getInstance().stopPlay();
        if (conversation != null) {
            ChatManager.Instance().clearUnreadStatus(conversation, true);
        }
        // 0 while no chat is on screen.
        ChatManager.Instance().setCurrentTargetId(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this fragment are handed on to the input panel.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }
}
