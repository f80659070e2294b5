/*
 * Shows the other party of a one-to-one chat and lets the user clear that chat's history. initView
 * reads the Conversation from the hosting activity's intent and fills the name and portrait from
 * it. For either value that is empty, it falls back to the cached friend record. It then wires two
 * rows: one opens FriendsInfoActivity for the target id, the other asks for confirmation and then
 * clears messages through MessageSettingViewModel. initData is empty, so all work happens while
 * the view is built.
 */
package com.valsalio.didi.main.im.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.valsalio.didi.R;
import com.valsalio.didi.base.BaseFragment;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageSettingViewModel;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.MyToast;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Info of a one-to-one chat, for the "conversation" extra of its activity: the friend (a tap opens
 * the profile) and clearing the chat history.
 */
public class SingleConversationInfoFragment extends BaseFragment {
    /**
     * Set in initView from the activity intent; when it comes back null, the activity is finished
     * before any view is filled.
     */
    private Conversation conversation;

    public static SingleConversationInfoFragment newInstance() {
        return new SingleConversationInfoFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_single_conversation_info;
    }

    @Override
    public void initView(View rootView, @Nullable Bundle savedInstanceState) {
        // Read from the activity rather than from fragment arguments, which is why newInstance
        // takes no parameters.
        conversation = requireActivity().getIntent().getParcelableExtra("conversation");
        if (conversation == null) {
            requireActivity().finish();
            return;
        }
        String name = conversation.target;
        String portrait = conversation.targetIcon;
        // The cache only fills gaps, so a non-empty name or icon on the conversation wins. For
        // example, an empty target with a cached nickname shows the nickname; with no cached
        // friend, the empty values are shown as they are.
        FriendsLsitBean.RowsBean friend = ChatManager.Instance().getFriendCache(conversation.targetId);
        if (friend != null) {
            if (TextUtils.isEmpty(name)) {
                name = friend.getFriendNickName();
            }
            if (TextUtils.isEmpty(portrait)) {
                portrait = friend.getFriendHeadImg();
            }
        }
        ((TextView) rootView.findViewById(R.id.nameTextView)).setText(name);
        GlideUtils.loadCircle((ImageView) rootView.findViewById(R.id.portraitImageView), portrait);

        // The same string goes out under friendId, userId and id, while groupId is set empty.
        String friendId = String.valueOf(conversation.targetId);
        rootView.findViewById(R.id.portraitLinearLayout).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), FriendsInfoActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("userId", friendId);
            intent.putExtra("id", friendId);
            intent.putExtra("groupId", "");
            startActivity(intent);
        });
        rootView.findViewById(R.id.clearMessagesLinearLayout).setOnClickListener(v ->
                new QMUIDialog.MessageDialogBuilder(requireContext())
                        .setMessage(getString(R.string.group_chat_clean))
                        .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                        .addAction(0, R.string.sure, 0, (dialog, index) -> {
                            dialog.dismiss();
                            // The ViewModel is scoped to this fragment, and the success toast is
                            // shown right after the call without waiting for any result from
                            // clearMessages.
                            new ViewModelProvider(this).get(MessageSettingViewModel.class).clearMessages(friendId);
                            MyToast.showToast(getString(R.string.delete_successful));
                        })
                        .create().show());
    }

    /**
     * Nothing to load here: everything comes from the intent and the friend cache in initView.
     */
    @Override
    public void initData() {
    }
}
