/*
 * Shows a shared link as a card with a title, an optional source line and an image, and opens it
 * on tap. Cards with cardType "1" open BlogDetailActivity, with the url passed as the blog id; all
 * others open MyWebViewActivity with the url. It implements IView with a loading dialog and leaves
 * the parent's context-menu rule unchanged.
 */
package com.valsalio.didi.main.im.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.RichTextMessageContent;
import com.valsalio.didi.main.opinion.BlogDetailActivity;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.QMUIDialogUtil;
import com.valsalio.didi.view.BubbleLinearLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * 富文本
 */
@EnableContextMenu
@MessageContentType(RichTextMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_rich_text_receive)
@SendLayoutRes(resId = R.layout.conversation_item_rich_text_send)
public class RichTextMessageContentViewHolder extends NormalMessageContentViewHolder implements IView {

    @BindView(R.id.linkContentLayout)
    BubbleLinearLayout linkContentLayout;
    @BindView(R.id.tv_link_title)
    TextView tvLinkTitle;
    @BindView(R.id.tv_link_origin)
    TextView tvLinkOrigin;
    @BindView(R.id.iv_link_image)
    ImageView ivLinkImage;
    private RichTextMessageContent richTextMessageContent;
    private QMUITipDialog tipLoading;

    public RichTextMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        // Kept in a field because onViewClicked reads it. A null content leaves the views as the
        // previous bind set them.
        richTextMessageContent = (RichTextMessageContent) message.message.content;
        if (richTextMessageContent != null) {
            tvLinkTitle.setText(richTextMessageContent.getTitle());
            String source = richTextMessageContent.getSource();
            // An empty or null source hides the origin line rather than leaving an empty row.
            tvLinkOrigin.setVisibility(TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE);
            tvLinkOrigin.setText(source);
            GlideUtils.load(ivLinkImage, richTextMessageContent.getImgUrl(),R.mipmap.ic_rich_text_placeholder);
        }
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        return super.contextMenuItemFilter(uiMessage, tag);
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog and keeps it for dismissLoading.
        tipLoading = QMUIDialogUtil.getTipLoading(fragment.requireContext(), null);
        tipLoading.show();
    }

    @Override
    public void dismissLoading() {
        if (tipLoading != null) {
            tipLoading.dismiss();
        }
    }

    @OnClick(R.id.linkContentLayout)
    public void onViewClicked() {
        Intent intent = new Intent(fragment.getContext(), MyWebViewActivity.class);
        // cardType "1" switches to the blog screen, with the url field sent as blog_id. If the
        // content is null, the web view opens with no url extra.
        if (richTextMessageContent != null && "1".equals(richTextMessageContent.getCardType())) {
            intent = new Intent(fragment.getContext(), BlogDetailActivity.class);
            intent.putExtra("blog_id", richTextMessageContent.getUrl());
        } else if (richTextMessageContent != null){
            intent.putExtra("url",richTextMessageContent.getUrl());
        }
        fragment.startActivity(intent);
    }
}
