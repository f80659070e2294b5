/*
 * Shows a red-packet message as a bubble whose status text and colour follow the message's local
 * status, with a default greeting when the remark is empty. A tap first asks the server for the
 * packet's status. It then either opens OpenedRedPacketActivity or fetches the packet record and
 * shows OpenRedPacketFragment, writing the new local status through messageViewModel. The holder
 * implements IView with a loading dialog and passes itself to BaseObserver for the record request.
 * Delete and forward are kept out of its context menu.
 */
package com.valsalio.didi.main.im.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.main.im.OpenedRedPacketActivity;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.fragments.OpenRedPacketFragment;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.message.RedPacketMessageContent;
import com.valsalio.didi.main.im.message.RedPacketStatusType;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.RedPacketRecord;
import com.valsalio.didi.model.RedPacketStatus;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.QMUIDialogUtil;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.view.BubbleLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

@EnableContextMenu
@MessageContentType(RedPacketMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_red_packet_receive)
@SendLayoutRes(resId = R.layout.conversation_item_red_packet_send)
public class RedPacketMessageContentViewHolder extends NormalMessageContentViewHolder implements IView {

    @BindView(R.id.tv_packet_label)
    TextView tvPacketLabel;
    @BindView(R.id.packetContentLayout)
    BubbleLinearLayout packetContentLayout;
    @BindView(R.id.tv_packet_status)
    TextView tvPacketStatus;
    @BindView(R.id.tv_greeting)
    TextView tvGreeting;
    /**
     * Set from the last bound message; onClickPacket reads the content again from this.message.
     */
    private RedPacketMessageContent redPacketMessageContent;
    /**
     * Holds the dialog from the latest showLoading call so dismissLoading can close it.
     */
    private QMUITipDialog tipLoading;


    public RedPacketMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        // The label reads the app name, a space, then the red-packet string.
        tvPacketLabel.setText(R.string.app_name);
        tvPacketLabel.append(" ");
        tvPacketLabel.append(MainApp.getContext().getString(R.string.red_packet));
        Message message1 = message.message;
        // Recevied, End, Expired and Clicked all use the clicked bubble colour and differ only in
        // text; Clicked shows none. Any other status gets the normal colour and empty text.
        if (message1.status == MessageStatus.Recevied) {
            tvPacketStatus.setText(R.string.packet_received);
            packetContentLayout.setBubbleColor(ContextCompat.getColor(fragment.requireContext(), R.color.bubble_red_packet_click_color));
        } else if (message1.status == MessageStatus.End) {
            tvPacketStatus.setText(R.string.packet_end);
            packetContentLayout.setBubbleColor(ContextCompat.getColor(fragment.requireContext(), R.color.bubble_red_packet_click_color));
        } else if (message1.status == MessageStatus.Expired) {
            tvPacketStatus.setText(R.string.packet_expired);
            packetContentLayout.setBubbleColor(ContextCompat.getColor(fragment.requireContext(), R.color.bubble_red_packet_click_color));
        } else if (message1.status == MessageStatus.Clicked) {
            tvPacketStatus.setText("");
            packetContentLayout.setBubbleColor(ContextCompat.getColor(fragment.requireContext(), R.color.bubble_red_packet_click_color));
        } else {
            tvPacketStatus.setText("");
            packetContentLayout.setBubbleColor(ContextCompat.getColor(fragment.requireContext(), R.color.bubble_red_packet_color));
        }
        // If the content is null, the greeting keeps the text from the previous bind.
        redPacketMessageContent= (RedPacketMessageContent) message.message.content;
        if (redPacketMessageContent!=null){
            String remark = redPacketMessageContent.getRemark();
            // An empty remark is replaced by the default greeting and written back into the
            // content. Later readers, such as the open dialog started in onClickPacket, then get
            // the same text.
            if (TextUtils.isEmpty(remark)){
                remark=fragment.getString(R.string.congratulation_tip);
                redPacketMessageContent.setRemark(remark);
            }
            tvGreeting.setText(remark);
        }
    }

    @OnClick(R.id.packetContentLayout)
    public void onClickPacket(View view) {
        try {
            final UiMessage message = this.message;
            // isSingle records whether the conversation is one-to-one. It is passed to both
            // screens and decides whether the branch for the sender opening their own packet
            // applies.
            boolean is = message.message.conversation.type == Conversation.ConversationType.Single;
            final RedPacketMessageContent redPacketMessageContent = (RedPacketMessageContent) message.message.content;
            String moneyId = redPacketMessageContent.getMoneyId();
            boolean isSingle=is;
            // The server status is checked first; a null result ends the tap with nothing changed.
            messageViewModel.checkRedPacketStatus(moneyId, new BaseObserver<RedPacketStatus>() {
                @Override
                public void onSuccess(RedPacketStatus redPacketStatus) {
                    if (redPacketStatus==null){
                        return;
                    }
                    // Statuses are matched against RedPacketStatusType constant names. On
                    // isReceived the detail screen opens at once and the local status becomes
                    // Recevied, with no record fetched.
                    if (redPacketStatus.getRedPacketStatus().equals(RedPacketStatusType.isReceived.name())) {
                        Intent intent = new Intent(fragment.requireContext(), OpenedRedPacketActivity.class);
                        intent.putExtra("extra_money_id", moneyId);
                        intent.putExtra("extra_receive_single_packet", isSingle);
                        fragment.startActivity(intent);

                        messageViewModel.updateRedMessageStatus(message.message, MessageStatus.Recevied.value());
                    } else {
                        // Any other status fetches the packet record, and this holder is given to
                        // the observer as its IView. A null record ends the tap.
                        messageViewModel.receiveRedPacketRecord(moneyId, new BaseObserver<RedPacketRecord>(RedPacketMessageContentViewHolder.this) {
                            @Override
                            public void onSuccess(RedPacketRecord redPacketRecord) {
                                if (redPacketRecord != null) {
                                    // When the current user sent the packet in a one-to-one chat,
                                    // the status picks the extra and the local status. isOK gives
                                    // extra_receive_mine and Clicked, isEnd gives
                                    // extra_receive_mine_end and End, and isExpired gives
                                    // extra_receive_mine_expired and Expired. Any other status
                                    // does nothing.
                                    if (redPacketRecord.getSendUserId().equals(SpUtil.getUserId()) && isSingle) {
                                        if (redPacketStatus.getRedPacketStatus().equals(RedPacketStatusType.isOK.name())) {
                                            Intent intent1 = new Intent(fragment.requireContext(), OpenedRedPacketActivity.class);
                                            intent1.putExtra("extra_money_id", redPacketMessageContent.getMoneyId());
                                            intent1.putExtra("extra_receive_mine", true);
                                            fragment.startActivity(intent1);

                                            messageViewModel.updateRedMessageStatus(message.message, MessageStatus.Clicked.value());
                                        } else if (redPacketStatus.getRedPacketStatus().equals(RedPacketStatusType.isEnd.name())) {
                                            Intent intent1 = new Intent(fragment.requireContext(), OpenedRedPacketActivity.class);
                                            intent1.putExtra("extra_money_id", redPacketMessageContent.getMoneyId());
                                            intent1.putExtra("extra_receive_mine_end", true);
                                            fragment.startActivity(intent1);

                                            messageViewModel.updateRedMessageStatus(message.message, MessageStatus.End.value());
                                        } else if (redPacketStatus.getRedPacketStatus().equals(RedPacketStatusType.isExpired.name())) {
                                            Intent intent1 = new Intent(fragment.requireContext(), OpenedRedPacketActivity.class);
                                            intent1.putExtra("extra_money_id", redPacketMessageContent.getMoneyId());
                                            intent1.putExtra("extra_receive_mine_expired", true);
                                            fragment.startActivity(intent1);
                                            messageViewModel.updateRedMessageStatus(message.message, MessageStatus.Expired.value());
                                        }

                                    } else {
                                        // Otherwise, in a group or for someone else's packet, the
                                        // message is marked Clicked before the open dialog is
                                        // shown with the status, remark, record and conversation.
                                        messageViewModel.updateRedMessageStatus(message.message, MessageStatus.Clicked.value());
                                        OpenRedPacketFragment openRedPacketFragment = new OpenRedPacketFragment(redPacketStatus, redPacketMessageContent.getRemark(), redPacketRecord, isSingle, message.message, fragment.getConversation(), fragment);
                                        openRedPacketFragment.show(fragment.getChildFragmentManager(), OpenRedPacketFragment.class.getSimpleName());
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are printed and the tap is ignored.
            // Examples are content that is not a RedPacketMessageContent, or content that is null.
            e.printStackTrace();
        }

    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        // Returning true for delete and forward keeps both out of this holder's menu. Recall and
        // other tags follow the parent's rule.
        if ("delete".equals(tag))
            return true;
        if ("forward".equals(tag)) {
            return true;

        }
        return super.contextMenuItemFilter(uiMessage, tag);
    }

    @Override
    public void showLoading() {
        // Each call builds and shows a new dialog and keeps it in tipLoading for dismissLoading.
        tipLoading = QMUIDialogUtil.getTipLoading(fragment.requireContext(), null);
        tipLoading.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing if showLoading has never been called.
        if (tipLoading != null) {
            tipLoading.dismiss();
        }
    }
}
