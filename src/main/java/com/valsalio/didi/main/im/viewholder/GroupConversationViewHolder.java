/*
 * Fills a group conversation row with the group name and a circular avatar. The title stored on
 * the conversation is preferred; when it is empty, group details held by ChatManager are used, and
 * when those are missing too, the group id is shown with the conversation's own icon. Its
 * annotation ties it to group conversations.
 */
package com.valsalio.didi.main.im.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.ConversationInfoType;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.GroupChatListBean;
import com.valsalio.didi.utils.GlideUtils;

@ConversationInfoType(line = 0, type = Conversation.ConversationType.Group)
@EnableContextMenu
public class GroupConversationViewHolder extends ConversationViewHolder {

    public GroupConversationViewHolder(Fragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }


    @Override
    protected void onBindConversationInfo(ConversationInfo info) {
        // Rows without conversation data keep whatever name and portrait they showed before.
        if (info == null || info.conversation == null) return;
        String groupId = String.valueOf(info.conversation.targetId);
        // Example: a conversation with target id 42 and an empty target looks up group "42"; if it
        // is found, its name and avatar are shown, otherwise the row reads "42".
        if (TextUtils.isEmpty(info.conversation.target)) {
            GroupChatListBean.ChatListBean chatListBean = ChatManager.Instance().getGroupInfo(String.valueOf(info.conversation.targetId));
            if (chatListBean != null) {
                nameTextView.setText(chatListBean.getGroupName());
                // The default group avatar resource is passed along with the URL for GlideUtils to
                // use.
                GlideUtils.loadCircle(portraitImageView, chatListBean.getGroupAvatar(), R.mipmap.icon_def_group_avatar);
            } else {
                nameTextView.setText(groupId);
                GlideUtils.loadCircle(portraitImageView, info.conversation.targetIcon, R.mipmap.icon_def_group_avatar);
            }
        } else {
            nameTextView.setText(info.conversation.target);
            GlideUtils.loadCircle(portraitImageView, info.conversation.targetIcon, R.mipmap.icon_def_group_avatar);
        }
    }
}
