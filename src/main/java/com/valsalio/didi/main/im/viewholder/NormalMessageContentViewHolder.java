/*
 * Base view holder for ordinary chat messages. It fills the sender avatar, the sender name and the
 * send-status indicators shared by its subclasses, then hands the message body to the subclass's
 * onBind(UiMessage). The public onBind(UiMessage, int) is the entry point. It stores the message
 * and position that the click and menu handlers read later, so those handlers act on whatever
 * message was bound last. Retry and delete go through messageViewModel, forward starts an
 * activity, and contextMenuItemFilter decides whether the recall item is offered.
 */
package com.valsalio.didi.main.im.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.main.contact.RelayGroupChatActivity;
import com.valsalio.didi.main.im.annotation.MessageContextMenuItem;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.SpUtil;

public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    @BindView(R.id.portraitImageView)
    ImageView portraitImageView;
    @BindView(R.id.errorLinearLayout)
    LinearLayout errorLinearLayout;

    @BindView(R.id.nameTextView)
    TextView nameTextView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.checkbox)
    CheckBox checkBox;

    public NormalMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        super.onBind(message, position);
        // Kept in fields so onRetryClick and the subclass click handlers act on the message this
        // recycled holder shows now.
        this.message = message;
        this.position = position;

        // The header parts are set before the subclass binds its content, and each one reads the
        // wrapped Message rather than the UiMessage.
        setSenderAvatar(message.message);
        setSenderName(message.message);
        setSendStatus(message.message);

        // A failure in a subclass's content binding is printed and swallowed. The avatar, name and
        // status already set stay in place, and the highlight below still runs.
        try {
            onBind(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isFocus is cleared when the highlight animation ends, so a later rebind of the same
        // message does not flash again.
        if (message.isFocus) {
            highlightItem(itemView, message);
        }
    }

    /**
     * 高亮显示该条目, 动画结束后取消高亮
     */
    protected void highlightItem(View itemView, UiMessage entity) {
        // Alpha goes from 0.4 to 0.2 over 500 ms. With a repeat count of 2 it plays three times,
        // about 1500 ms in all, while the blue background is shown.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4F, 0.2F);
        itemView.setBackgroundColor(itemView.getResources().getColor(R.color.blue_3f9df9));
        alphaAnimation.setRepeatCount(2);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 高亮结束  设置为透明 取消高亮
                itemView.setBackground(null);
                entity.isFocus = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        itemView.startAnimation(alphaAnimation);
    }

    protected abstract void onBind(UiMessage message);

    /**
     * The base holder lets every message be checked; subclasses can override this to return false.
     */
    public boolean checkable(UiMessage message) {
        return true;
    }

    @OnClick(R.id.errorLinearLayout)
    public void onRetryClick(View v) {
        // Resends the message last bound to this holder. The error layout that receives this click
        // is made visible only for Send_Failure in setSendStatus.
        messageViewModel.resendMessage(message.message);
    }


    /**
     * Offered under tag delete with a confirmation prompt. The priority values 11 and 12 set the
     * relative order of delete and forward.
     */
    @MessageContextMenuItem(tag = "delete", title = "", priority = 11, confirm = true, confirmPromptResId = 2131820627, titleResId = 2131820990)
    public void removeMessage(View itemView, UiMessage message) {
        messageViewModel.deleteMessage(message.message);
    }

    @MessageContextMenuItem(tag = "forward", title = "", priority = 12, titleResId = 2131820843)
    public void forwardMessage(View itemView, UiMessage message) {
        // The whole Message goes in the extra "message", so Message has to be a type an Intent can
        // carry.
        Intent intent = new Intent(fragment.getContext(), RelayGroupChatActivity.class);
        intent.putExtra("message", message.message);
        fragment.startActivity(intent);
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        Message message = uiMessage.message;
        if ("recall".equals(tag)) {
            String myId = ChatManager.Instance().getUserId();
            long step = System.currentTimeMillis();
            boolean canRecall = message.direction == MessageDirection.Send && TextUtils.equals(String.valueOf(message.senderId), myId) && (step - message.serverTime) < 60 * 1000;

            return !canRecall;
        }
        return false;
    }

    private void setSenderAvatar(Message msg) {
        String userAvatar;

        // The super admin gets a fixed icon, but only when the layout has a portrait view. Without
        // one the code falls through to the normal lookup, and loadHead then skips the load.
        if (msg.senderId == ChatManager.Instance().getSuperAdmin()) {
            if (portraitImageView != null) {
                portraitImageView.setImageResource(R.mipmap.ic_admin_icon);
                return;
            }
        }
        // A received message in a one-to-one chat takes the peer's icon from the conversation.
        // Otherwise your own messages use the stored profile image and other people's messages use
        // their senderIcon; the ids are compared as strings.
        boolean single = Conversation.ConversationType.Single == msg.conversation.type && msg.direction == MessageDirection.Receive;
        if (single) {
            userAvatar = msg.conversation.targetIcon;
        } else {
            String myID = SpUtil.getUserId();
            if (myID.equals(String.valueOf(msg.senderId))) {
                userAvatar = SpUtil.readUserBean().getHeadImg();
            } else {
                userAvatar = msg.senderIcon;
            }
        }

        loadHead(userAvatar);
    }

    private void loadHead(String avatar) {
        // Layouts without a portrait view are left alone.
        if (portraitImageView != null) {
            GlideUtils.loadCircle(portraitImageView, avatar);
        }
    }

    private void setSenderName(Message msg) {
        // Single chats leave the name view untouched, and types other than Single and Group change
        // nothing.
        if (msg.conversation.type == Conversation.ConversationType.Single) {
            return;
        } else if (msg.conversation.type == Conversation.ConversationType.Group) {
            // Long.parseLong throws NumberFormatException if the stored user id is not numeric.
            // Your own messages in a group hide the name; other members show msg.sender.
            if (msg.senderId == Long.parseLong(SpUtil.getUserId())) {
                nameTextView.setVisibility(View.GONE);
                return;
            }
            nameTextView.setVisibility(View.VISIBLE);
            String currentGroupMemberName = msg.sender;
            nameTextView.setText(currentGroupMemberName);

        }

    }

    private void showGroupMemberAlias(Conversation conversation, String userId) {

    }

    protected void setSendStatus(Message message) {
        // Only Sending, Send_Failure and Sent change the views. Any other status keeps the
        // visibility left by the previous bind of this recycled holder.
        if (message.status == MessageStatus.Sending) {
            progressBar.setVisibility(View.VISIBLE);
            errorLinearLayout.setVisibility(View.GONE);
        } else if (message.status == MessageStatus.Send_Failure) {
            progressBar.setVisibility(View.GONE);
            errorLinearLayout.setVisibility(View.VISIBLE);
        } else if (message.status == MessageStatus.Sent) {
            progressBar.setVisibility(View.GONE);
            errorLinearLayout.setVisibility(View.GONE);
        }
    }
}
