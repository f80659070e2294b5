/*
 * Holder for UnknownMessageContent: it binds no views of its own and only narrows the menu
 * inherited from NormalMessageContentViewHolder.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.UnknownMessageContent;
import com.valsalio.didi.model.UiMessage;

/**
 * A message this version cannot show: its layouts carry a fixed text, and it can still be deleted.
 */
@EnableContextMenu
@MessageContentType(UnknownMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_unknown_receive)
@SendLayoutRes(resId = R.layout.conversation_item_unknown_send)
public class UnknownMessageContentViewHolder extends NormalMessageContentViewHolder {

    public UnknownMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    /**
     * There is nothing to set per message, so no state from an earlier message can linger in the
     * row.
     */
    @Override
    protected void onBind(UiMessage message) {
        // the text is the layout's own
    }

    /**
     * true hides the entry; every tag except forward gets the parent's answer.
     */
    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        // nothing to forward
        if (MessageContextMenuItemTags.TAG_FORWARD.equals(tag)) {
            return true;
        }
        return super.contextMenuItemFilter(uiMessage, tag);
    }
}
