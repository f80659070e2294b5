package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.adapter.ConversationMessageAdapter;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.MessageViewModel;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.TimeUtils;

/**
 * Base of every row of the chat screen. It keeps the row's message and position, reaches the
 * fragment's MessageViewModel, and shows the time above a message sent five minutes or more after
 * the one before.
 */
public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    private static final long TIME_GAP = 5 * 60 * 1000;

    protected ConversationFragment fragment;
    protected RecyclerView.Adapter adapter;
    protected MessageViewModel messageViewModel;
    protected UiMessage message;
    protected int position;

    @BindView(R.id.timeTextView)
    TextView timeTextView;

    public MessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
        // The fragment's own view model: the one its message list observes.
        messageViewModel = new ViewModelProvider(fragment).get(MessageViewModel.class);
    }

    public void onBind(UiMessage message, int position) {
        this.message = message;
        this.position = position;
        setMessageTime(message.message, position);
    }

    /**
     * true hides the long-press menu entry with this tag for the message.
     */
    public abstract boolean contextMenuItemFilter(UiMessage uiMessage, String tag);

    private void setMessageTime(Message item, int position) {
        boolean showTime = true;
        if (position > 0 && adapter instanceof ConversationMessageAdapter) {
            UiMessage previous = ((ConversationMessageAdapter) adapter).getItem(position - 1);
            if (previous != null && previous.message != null
                    && item.serverTime - previous.message.serverTime < TIME_GAP) {
                showTime = false;
            }
        }
        if (showTime && item.serverTime > 0) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(TimeUtils.getMsgFormatTime(item.serverTime));
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }
}
