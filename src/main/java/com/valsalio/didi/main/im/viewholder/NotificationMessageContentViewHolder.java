/*
 * Renders a notification message as a single text line and declares delete as its one menu action.
 * onBind lets the base class record position and time first, then hands the whole Message to the
 * content's formatNotification for the line's text.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.MessageContextMenuItem;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.notification.NotificationMessageContent;
import com.valsalio.didi.model.UiMessage;

/**
 * A friend or group event shown as a line in the middle of the chat, for every kind of
 * NotificationMessageContent.
 */
@EnableContextMenu
@MessageContentType(NotificationMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_notification)
@SendLayoutRes(resId = R.layout.conversation_item_notification)
public class NotificationMessageContentViewHolder extends MessageContentViewHolder {
    @BindView(R.id.notificationTextView)
    TextView notificationTextView;

    public NotificationMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        NotificationMessageContent content = (NotificationMessageContent) message.message.content;
        notificationTextView.setText(content.formatNotification(message.message));
    }

    @MessageContextMenuItem(tag = MessageContextMenuItemTags.TAG_DELETE, title = "", priority = 11, titleResId = R.string.message_delete)
    public void removeMessage(View itemView, UiMessage message) {
        // Deletes through the shared MessageViewModel with the underlying Message, not the
        // UiMessage wrapper.
        messageViewModel.deleteMessage(message.message);
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        return false;
    }
}
