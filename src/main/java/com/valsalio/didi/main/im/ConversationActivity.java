/*
 * Chat screen that reads a Conversation from the launching intent. It fills in a missing display
 * name and avatar from ChatManager's group or friend caches, then adds a ConversationFragment
 * titled with that name, or with the app name for the super-admin target. The toolbar's info item,
 * hidden for the super-admin, opens group or single-chat settings. Static builders create the
 * intent this activity expects. initView is the entry point: it calls afterViews, which runs init.
 */
package com.valsalio.didi.main.im;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.base.BaseActivity;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.im.adapter.MessageAdapter;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.groupchat.GroupChatSettingActivity;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.model.ChatMessage;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.GroupChatListBean;
import com.valsalio.didi.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseActivity implements View.OnClickListener, IView {
    private ConversationFragment conversationFragment;
    private Conversation conversation;
    private boolean isInitialized = false;
    private ListView listView;
    /**
     * Messages are held only in this in-memory list; each send appends to it and the list view is
     * rebuilt from it.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private EditText et_content;
    private Button btn_send;


    /**
     * Runs from initView after the send views are looked up; the background step comes before init
     * builds the fragment.
     */
    protected void afterViews() {
        setConversationBackground();
        init();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void afterMenus(Menu menu) {
        super.afterMenus(menu);
        // Reads the conversation from the intent itself rather than the field; with no
        // conversation extra, the info item keeps the visibility set in the menu resource.
        conversation = getIntent().getParcelableExtra("conversation");

        if (conversation != null) {
            if (conversation.targetId == ChatManager.Instance().getSuperAdmin()) {
                if (menu != null) {
                    menu.findItem(R.id.menu_conversation_info).setVisible(false);
                }
            } else {
                if (menu != null) {
                    menu.findItem(R.id.menu_conversation_info).setVisible(true);
                }
            }
        }
    }


    public ConversationFragment getConversationFragment() {
        return conversationFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_conversation_info) {
            showConversationInfo();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle Back, and the activity goes back only when
        // the fragment returns false.
        if (!conversationFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void showConversationInfo() {
        Intent intent = new Intent();
        // Group chats open group settings with groupId; every other type opens single-chat
        // settings with friendId. The id is turned into a string by concatenation, so targetId 42
        // becomes "42", and the whole conversation is attached as well.
        if (conversation.type == Conversation.ConversationType.Group) {
            intent.putExtra("groupId", conversation.targetId + "");
            intent.setClass(this, GroupChatSettingActivity.class);
        } else {
            intent.putExtra("friendId", conversation.targetId + "");
            intent.setClass(this, SingleConversationSettingActivity.class);
        }
        intent.putExtra("conversation", conversation);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Handles a relaunch into this same instance: it swaps in the new conversation, repeats
        // init's name lookup and reconfigures the existing fragment instead of adding another.
        // Unlike init, the title passed is always conversation.target, even for the super-admin.
        super.onNewIntent(newIntent);
        conversation = newIntent.getParcelableExtra("conversation");
        // -1 when the extra is absent, the same value the builders pass when no message is to be
        // focused.
        long toFocusMessageId = newIntent.getLongExtra("toFocusMessageId", -1);
        if (conversation == null) {
            finish();
            return;
        }

        // A group whose name is already set falls into the else branch, but that branch acts only
        // on an empty name, so named groups are left unchanged.
        if (conversation.type == Conversation.ConversationType.Group && TextUtils.isEmpty(conversation.target)) {
            GroupChatListBean.ChatListBean groupInfo = ChatManager.Instance().getGroupInfo(String.valueOf(conversation.targetId));
            if (groupInfo != null) {
                conversation.target = groupInfo.getGroupName();
                conversation.targetIcon = groupInfo.getGroupAvatar();
            }
        } else {
            if (TextUtils.isEmpty(conversation.target)) {
                FriendsLsitBean.RowsBean userInfo = ChatManager.Instance().getFriendCache(conversation.targetId);
                if (userInfo != null) {
                    conversation.target = userInfo.getFriendNickName();
                    conversation.targetIcon = userInfo.getFriendHeadImg();
                }
            }
        }

        conversationFragment.setupConversation(conversation, conversation.target, toFocusMessageId, null);
    }

    private void init() {
        Intent intent = getIntent();
        conversation = intent.getParcelableExtra("conversation");
        long toFocusMessageId = intent.getLongExtra("toFocusMessageId", -1);

        // Without a conversation extra the activity finishes before any fragment is created.
        if (conversation == null) {
            finish();
            return;
        }
        // Only blanks are filled: a target already carried in the intent is kept, and when the
        // cache has no entry, both name and icon stay as they were.
        if (conversation.type == Conversation.ConversationType.Group) {
            if (TextUtils.isEmpty(conversation.target)) {
                GroupChatListBean.ChatListBean groupInfo = ChatManager.Instance().getGroupInfo(String.valueOf(conversation.targetId));
                if (groupInfo != null) {
                    conversation.target = groupInfo.getGroupName();
                    conversation.targetIcon = groupInfo.getGroupAvatar();
                }
            }
        } else {
            if (TextUtils.isEmpty(conversation.target)) {
                FriendsLsitBean.RowsBean userInfo = ChatManager.Instance().getFriendCache(conversation.targetId);
                if (userInfo != null) {
                    conversation.target = userInfo.getFriendNickName();
                    conversation.targetIcon = userInfo.getFriendHeadImg();
                }
            }
        }

        String title;
        if (ChatManager.Instance().getSuperAdmin() == conversation.targetId) {
            title = getResources().getString(R.string.app_name);
        } else {
            title = conversation.target;
        }
        conversationFragment = new ConversationFragment(conversation, title, toFocusMessageId, null);
        // commitAllowingStateLoss lets the add go through even after state has been saved; the
        // cost is that the add can be lost if the activity is later restored from that state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.containerFrameLayout, conversationFragment, "content")
                .commitAllowingStateLoss();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a "from" extra the screen simply closes; with any non-empty value it
                // opens MainActivity through the base class helper instead.
                if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                    finish();
                } else {
                    startActivity(MainActivity.class);
                }

            }
        });
    }


    public static Intent buildConversationIntent(Context context, Conversation.ConversationType conversationType, String target, long ownerId, String groupType) {
        // Shortest builder, with no message to focus (-1) and no channel user.
        return buildConversationIntent(context, conversationType, target, 0, -1, ownerId, groupType);
    }

    public static Intent buildConversationIntent(Context context, Conversation.ConversationType conversationType, String target, int line, long toFocusMessageId, long ownerId, String groupType) {
        // Builds the Conversation from type, target, owner and group type, then delegates with no
        // channel user.
        Conversation conversation = new Conversation(conversationType, target, ownerId, groupType);
        return buildConversationIntent(context, conversation, null, toFocusMessageId);
    }

    /**
     * Variant that carries withUser as channelPrivateChatUser and focuses no message.
     */
    public static Intent buildConversationIntent(Context context, Conversation.ConversationType conversationType, String target, int line, String withUser, long ownerId, String groupType) {
        Conversation conversation = new Conversation(conversationType, target, ownerId, groupType);
        return buildConversationIntent(context, conversation, withUser, -1);
    }

    /**
     * Every builder ends here; the "conversation" and "toFocusMessageId" keys must match the ones
     * init and onNewIntent read.
     */
    public static Intent buildConversationIntent(Context context, Conversation conversation, String channelPrivateChatUser, long toFocusMessageId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("toFocusMessageId", toFocusMessageId);
        intent.putExtra("channelPrivateChatUser", channelPrivateChatUser);
        return intent;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.chatmsg_listView);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_content = (EditText) findViewById(R.id.et_content);
        // The send views are optional; these null checks let the activity run with a layout that
        // lacks them.
        if (btn_send != null) {
            btn_send.setOnClickListener(this);
        }
        afterViews();
        if (et_content != null) {
            et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The send button shows only while the box has text: typing "a" shows it, and
                    // clearing back to empty hides it.
                    if (et_content.getText().toString().length() > 0) {
                        btn_send.setVisibility(View.VISIBLE);
                    } else {
                        btn_send.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }


    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = et_content.getText().toString();
                // An empty box shows a toast instead of adding a message.
                if (content.length() > 0) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setContent(content);
                    // Marked as sent by this user and already read, and timestamped with the
                    // current epoch milliseconds as a string.
                    chatMessage.setIsMeSend(1);
                    chatMessage.setIsRead(1);
                    chatMessage.setTime(System.currentTimeMillis() + "");
                    chatMessageList.add(chatMessage);
                    // initChatMsgListView also appends a fixed incoming reply, so each send adds
                    // two messages before the box is cleared.
                    initChatMsgListView();
                    et_content.setText("");
                } else {
                    MyToast.showToast("消息不能为空");
                }

                break;
        }
    }

    private void initChatMsgListView() {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setContent("你好");
        chatMessage.setIsMeSend(0);
        chatMessage.setIsRead(1);
        chatMessage.setTime(System.currentTimeMillis() + "");
        chatMessageList.add(chatMessage);

        // A new adapter is made over the same list on every call, so the whole list is redrawn;
        // selecting the list size moves the view toward the newest message at the end.
        messageAdapter = new MessageAdapter(mContext, chatMessageList);
        listView.setAdapter(messageAdapter);
        listView.setSelection(chatMessageList.size());
    }

    private void setConversationBackground() {
    }

    @Override
    public int getLayoutResId() {
        // This layout provides the containerFrameLayout that init adds the fragment into.
        return R.layout.fragment_container_activity;
    }

    @Override
    protected int menu() {
        // The menu resource that holds menu_conversation_info, which afterMenus shows or hides.
        return R.menu.conversation;
    }

}
