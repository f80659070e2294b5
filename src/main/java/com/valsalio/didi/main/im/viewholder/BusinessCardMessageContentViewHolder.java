/*
 * Shows a business-card chat message, filling in the name, code, avatar and a person-or-group
 * label from the message content. A tap opens either a group detail screen or a friend profile.
 * onBind keeps the content in a field that the click handler reads later, so a tap acts on the
 * message last bound to this holder. It can also show and hide a loading dialog through
 * showLoading and dismissLoading.
 */
package com.valsalio.didi.main.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity;
import com.valsalio.didi.main.im.message.BusinessCardMessageContent;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.QMUIDialogUtil;
import com.valsalio.didi.view.BubbleLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * 名片消息
 */
@ReceiveLayoutRes(resId = R.layout.conversation_item_card_receive)
@SendLayoutRes(resId = R.layout.conversation_item_card_send)
@MessageContentType(BusinessCardMessageContent.class)
@EnableContextMenu
public class BusinessCardMessageContentViewHolder extends NormalMessageContentViewHolder implements IView {
    @BindView(R.id.cardImageView)
    ImageView cardImageView;
    @BindView(R.id.tv_card_name)
    TextView tvCardName;
    @BindView(R.id.tv_card_code)
    TextView tvCardCode;
    @BindView(R.id.tv_card_label)
    TextView tvCardLabel;
    @BindView(R.id.cardContentLayout)
    BubbleLinearLayout cardContentLayout;
    /**
     * Set by onBind and read by onViewClicked; null when the bound message has no content.
     */
    private BusinessCardMessageContent businessCardMessageContent;
    /**
     * Created anew on each showLoading call, and dismissLoading closes only the newest one.
     */
    private QMUITipDialog tipLoading;

    public BusinessCardMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        // The cast throws ClassCastException for any other content type, but a null content passes
        // the cast and leaves the views as they are.
        businessCardMessageContent = (BusinessCardMessageContent) message.message.content;
        if (businessCardMessageContent != null) {
            tvCardName.setText(businessCardMessageContent.getName());
            tvCardCode.setText(businessCardMessageContent.getCode());
            GlideUtils.loadCircle(cardImageView, businessCardMessageContent.getHeadUrl());
            // Card type "2" marks a group card, the same test used in onViewClicked; any other
            // value, null included, gets the person label.
            if ("2".equals(businessCardMessageContent.getCardType())) { //群名片
                tvCardLabel.setText(MainApp.getContext().getString(R.string.group_card));
            } else { //个人名片
                tvCardLabel.setText(MainApp.getContext().getString(R.string.person_card));
            }
        }
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        // can add some custom logic to filter Context Menu Item
        return super.contextMenuItemFilter(uiMessage, tag);
    }

    //点击名片消息，进入好友资料 或 群详情
    @OnClick(R.id.cardContentLayout)
    public void onViewClicked() {
        // The friend profile is the default, so with null content the friend screen opens with no
        // extras.
        Intent intent = new Intent(fragment.getContext(), FriendsInfoActivity.class);
        if (businessCardMessageContent != null && "2".equals(businessCardMessageContent.getCardType())) {  //进入群
            // This replaces the default intent outright rather than changing where it points.
            intent = new Intent(fragment.getContext(), GroupChatDetailActivity.class);
            intent.putExtra("groupId", businessCardMessageContent.getCardId());
            intent.putExtra("groupCode", businessCardMessageContent.getCode());
        } else if (businessCardMessageContent != null) { //进入好友资料
            intent.putExtra("friendId", businessCardMessageContent.getCardId());
            // The friend screen gets empty strings for userId, id and groupId, with the card id
            // passed as friendId.
            intent.putExtra("userId", "");
            intent.putExtra("id", "");
            intent.putExtra("groupId", "");
        }

        fragment.startActivity(intent);

    }

    @Override
    public void showLoading() {
        // requireContext throws IllegalStateException when the fragment is not attached.
        tipLoading = QMUIDialogUtil.getTipLoading(fragment.requireContext(), null);
        tipLoading.show();
    }

    @Override
    public void dismissLoading() {
        // Guards against a dismiss before any showLoading has run.
        if (tipLoading != null) {
            tipLoading.dismiss();
        }
    }
}
