/*
 * Binds one conversation summary to a list row. onBind stores the ConversationInfo and lets
 * onBindConversationInfo fill the name and portrait, a step subclasses replace. It then sets the
 * pinned background, the time, the mute icon, the unread count and finally the last-message line.
 * Views are reused across rows, so each branch sets a view's visibility both ways. The name and
 * portrait come from the conversation itself, then from ChatManager's friend cache, then from the
 * target id.
 */
package com.valsalio.didi.main.im.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.ConversationInfoType;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.message.RedPacketMessageContent;
import com.valsalio.didi.main.im.message.notification.NotificationMessageContent;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.TimeUtils;

/**
 * A row of the conversation list: time, unread count, mute mark and the last message. This class
 * names single chats; other kinds override onBindConversationInfo.
 */
@ConversationInfoType(line = 0, type = Conversation.ConversationType.Single)
@EnableContextMenu
public class ConversationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept for subclasses; this class reads neither fragment nor adapter.
     */
    protected Fragment fragment;
    protected RecyclerView.Adapter adapter;
    /**
     * The info last bound, stored first in onBind before any view is filled.
     */
    protected ConversationInfo conversationInfo;

    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.portraitImageView)
    ImageView portraitImageView;
    @BindView(R.id.silence)
    ImageView silentImageView;
    @BindView(R.id.unreadCountTextView)
    TextView unreadCountTextView;
    @BindView(R.id.contentTextView)
    TextView contentTextView;
    @BindView(R.id.promptTextView)
    TextView promptTextView;
    @BindView(R.id.statusImageView)
    ImageView statusImageView;
    @BindView(R.id.iv_red_packet)
    ImageView ivRedPacket;

    public ConversationViewHolder(Fragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public void onBind(ConversationInfo conversationInfo, int position) {
        this.conversationInfo = conversationInfo;
        onBindConversationInfo(conversationInfo);

        // Pinned conversations (isTop) get their own row background.
        itemView.setBackgroundResource(conversationInfo.isTop ? R.drawable.conv_row_top_bg : R.drawable.conv_row_bg);
        timeTextView.setText(TimeUtils.getMsgFormatTime(conversationInfo.timestamp));
        silentImageView.setVisibility(conversationInfo.isSilent ? View.VISIBLE : View.GONE);

        // A missing unread record counts as zero, which hides both the badge and the prompt.
        int unread = conversationInfo.unreadCount == null ? 0 : conversationInfo.unreadCount.unread;
        // A muted chat shows no badge, only the count before the last message.
        if (conversationInfo.isSilent) {
            unreadCountTextView.setVisibility(View.GONE);
            if (unread > 0) {
                promptTextView.setVisibility(View.VISIBLE);
                promptTextView.setText("[" + unread + "]");
            } else {
                promptTextView.setVisibility(View.GONE);
            }
        } else {
            promptTextView.setVisibility(View.GONE);
            if (unread > 0) {
                unreadCountTextView.setVisibility(View.VISIBLE);
                // Counts over 99 are capped: 150 shows "99+", 99 shows "99".
                unreadCountTextView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                unreadCountTextView.setVisibility(View.GONE);
            }
        }
        setLastMessage(conversationInfo.lastMessage);
    }

    private void setLastMessage(Message lastMessage) {
        // Both icons start hidden on each bind so a reused row does not keep the previous
        // conversation's marks.
        statusImageView.setVisibility(View.GONE);
        ivRedPacket.setVisibility(View.GONE);
        // No message, or one without content, leaves an empty line with both icons hidden.
        if (lastMessage == null || lastMessage.content == null) {
            contentTextView.setText("");
            return;
        }
        String digest = lastMessage.digest();
        // In groups the sender of someone else's message comes first; events read on their own.
        if (lastMessage.conversation != null
                && lastMessage.conversation.type == Conversation.ConversationType.Group
                && lastMessage.direction == MessageDirection.Receive
                && !(lastMessage.content instanceof NotificationMessageContent)
                && !TextUtils.isEmpty(lastMessage.sender)) {
            // A sender "u1" and digest "hi" give "u1: hi".
            digest = lastMessage.sender + ": " + digest;
        }
        contentTextView.setText(digest);
        // Only own messages that failed to send show the error icon.
        if (lastMessage.direction == MessageDirection.Send && lastMessage.status == MessageStatus.Send_Failure) {
            statusImageView.setVisibility(View.VISIBLE);
        }
        // A red packet nobody has opened here yet is marked.
        if (lastMessage.content instanceof RedPacketMessageContent
                && lastMessage.direction == MessageDirection.Receive
                && (lastMessage.status == null || lastMessage.status == MessageStatus.Sent)) {
            // A null status counts as unopened just as Sent does; any other status keeps the mark
            // hidden.
            ivRedPacket.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the name and the portrait.
     */
    protected void onBindConversationInfo(ConversationInfo info) {
        // Without a conversation there is nothing to name, and the views are left unchanged.
        if (info == null || info.conversation == null) return;
        Conversation conversation = info.conversation;
        // The super-admin chat shows the app name and the admin icon, and skips the friend lookup
        // and the image load.
        if (conversation.targetId == ChatManager.Instance().getSuperAdmin()) {
            nameTextView.setText(R.string.app_name);
            portraitImageView.setImageResource(R.mipmap.ic_admin_icon);
            return;
        }
        String name = conversation.target;
        String portrait = conversation.targetIcon;
        // The friend list knows the name and avatar when the stored row does not.
        FriendsLsitBean.RowsBean friend = ChatManager.Instance().getFriendCache(conversation.targetId);
        // A cached friend fills only the fields the stored row lacks; a stored name or portrait
        // wins.
        if (friend != null) {
            if (TextUtils.isEmpty(name)) {
                name = friend.getFriendNickName();
            }
            if (TextUtils.isEmpty(portrait)) {
                portrait = friend.getFriendHeadImg();
            }
        }
        // Last fallback: with no name anywhere, the target id is shown as text.
        nameTextView.setText(TextUtils.isEmpty(name) ? String.valueOf(conversation.targetId) : name);
        // GlideUtils.loadCircle gets whatever portrait was found, which may still be empty.
        GlideUtils.loadCircle(portraitImageView, portrait);
    }
}
