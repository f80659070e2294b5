/*
 * Binds a list of ChatMessage to two row layouts chosen by getItemViewType, so a recycled row only
 * comes back for a row of the same kind. Each row keeps its views in a ViewHolder stored as the
 * view's tag. getView sets the content, shows the time only when it is a digit string, and sets
 * the portrait. Own rows get the stored user's head image and other rows get a fixed icon.
 */
package com.valsalio.didi.main.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.ChatMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.TimeUtils;

import java.util.List;

/**
 * ListView adapter of plain text lines: the user's own lines (isMeSend 1) on the right, the
 * others on the left, each with its time.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Both values must stay in the range 0 to getViewTypeCount() - 1, which BaseAdapter requires
     * of view types.
     */
    private static final int TYPE_RECEIVE = 0;
    private static final int TYPE_SEND = 1;

    private final Context context;
    private final List<ChatMessage> chatMessages;

    public MessageAdapter(Context context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is asked for and getItem is not reached with a
        // null list.
        return chatMessages == null ? 0 : chatMessages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any isMeSend other than 1 counts as received.
        return getItem(position).getIsMeSend() == 1 ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        boolean send = getItemViewType(position) == TYPE_SEND;
        ViewHolder holder;
        // A convertView handed back has the same view type as this position, so its tag holds a
        // ViewHolder for the matching layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(send ? R.layout.conversation_item_text_send : R.layout.conversation_item_text_receive, parent, false);
            holder = new ViewHolder();
            holder.timeTextView = convertView.findViewById(R.id.timeTextView);
            holder.contentTextView = convertView.findViewById(R.id.contentTextView);
            holder.portraitImageView = convertView.findViewById(R.id.portraitImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentTextView.setText(chatMessage.getContent());
        String time = chatMessage.getTime();
        // The time is stored as text. An empty or non-digit value hides the time line instead of
        // reaching Long.parseLong. Visibility is set in both branches because a recycled row may
        // carry the other state.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            holder.timeTextView.setVisibility(View.GONE);
        } else {
            holder.timeTextView.setVisibility(View.VISIBLE);
            holder.timeTextView.setText(TimeUtils.getMsgFormatTime(Long.parseLong(time)));
        }
        if (send) {
            // A received row always gets the fixed icon, which also replaces an avatar left behind
            // by a recycled row.
            GlideUtils.loadCircle(holder.portraitImageView, SpUtil.readUserBean().getHeadImg());
        } else {
            holder.portraitImageView.setImageResource(R.mipmap.ic_admin_icon);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView timeTextView;
        TextView contentTextView;
        ImageView portraitImageView;
    }
}
