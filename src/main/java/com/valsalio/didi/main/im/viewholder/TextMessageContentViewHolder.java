/*
 * Shows a TextMessageContent in a bubble and serves its long-press menu. The bubble, the
 * full-screen view and the copy action all read shownText, so they agree on whether the original
 * or the translation is displayed. Translating and going back to the original are requests to the
 * shared MessageViewModel. For translation this holder passes itself as the IView, whose
 * showLoading and dismissLoading put up and take down a tip dialog. contextMenuItemFilter lets
 * through only one of the translate and original entries, depending on the content's translation
 * flag.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.main.im.CopyBigTextActivity;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.MessageContextMenuItem;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.TextMessageContent;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.MyAppUtil;
import com.valsalio.didi.utils.MyToast;
import com.valsalio.didi.utils.QMUIDialogUtil;
import com.valsalio.didi.utils.SpUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * A text bubble. It shows the translation instead of the text once one was fetched; a tap opens
 * the text full screen, the menu copies, translates or goes back to the original.
 */
@EnableContextMenu
@MessageContentType(TextMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_text_receive)
@SendLayoutRes(resId = R.layout.conversation_item_text_send)
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder implements IView {
    @BindView(R.id.contentTextView)
    TextView contentTextView;

    /**
     * Holds the latest dialog from showLoading; null until the first call.
     */
    private QMUITipDialog tipLoading;

    public TextMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(UiMessage message) {
        contentTextView.setText(shownText((TextMessageContent) message.message.content));
    }

    private static String shownText(TextMessageContent content) {
        // A translation flag without translated text falls back to the original content.
        if (content.translation && content.traslationText != null) {
            return content.traslationText;
        }
        return content.getContent();
    }

    @OnClick(R.id.contentTextView)
    public void onContentClick() {
        // Passes the text currently displayed, so a translated bubble opens the translation.
        CopyBigTextActivity.showText(fragment.requireActivity(), contentTextView.getText().toString(), "", "");
    }

    @MessageContextMenuItem(tag = MessageContextMenuItemTags.TAG_CLIP, title = "", priority = 10, titleResId = R.string.conv_copy)
    public void clip(View itemView, UiMessage message) {
        // The toast appears only when copyContent reports success.
        if (MyAppUtil.copyContent(shownText((TextMessageContent) message.message.content))) {
            MyToast.showToast(R.string.copy_success);
        }
    }

    @MessageContextMenuItem(tag = MessageContextMenuItemTags.TAG_TRANSLATION, title = "", priority = 13, titleResId = R.string.view_translation)
    public void translate(View itemView, UiMessage message) {
        TextMessageContent content = (TextMessageContent) message.message.content;
        // Sends the original text, not the shown one, along with the app language from SpUtil.
        messageViewModel.getTranslateText(message.message, content.getContent(), SpUtil.getAppLanguage(), this);
    }

    @MessageContextMenuItem(tag = MessageContextMenuItemTags.TAG_ORIGIN, title = "", priority = 13, titleResId = R.string.view_original)
    public void viewOrigin(View itemView, UiMessage message) {
        messageViewModel.viewOriginText(message.message);
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        TextMessageContent content = (TextMessageContent) uiMessage.message.content;
        if (MessageContextMenuItemTags.TAG_CLIP.equals(tag)) {
            // A group may forbid copying its messages.
            Integer disableCopy = messageViewModel.getDisableCopy().getValue();
            // A null LiveData value keeps copy available; only exactly 1 hides it.
            return disableCopy != null && disableCopy == 1;
        }
        if (MessageContextMenuItemTags.TAG_TRANSLATION.equals(tag)) {
            // true hides, so once translated the translate entry is hidden and view-original
            // shown; before that it is the reverse.
            return content.translation;
        }
        if (MessageContextMenuItemTags.TAG_ORIGIN.equals(tag)) {
            return !content.translation;
        }
        // Other tags fall through to NormalMessageContentViewHolder's rules.
        return super.contextMenuItemFilter(uiMessage, tag);
    }

    @Override
    public void showLoading() {
        // Each call builds a new dialog and replaces the field.
        tipLoading = QMUIDialogUtil.getTipLoading(fragment.requireContext(), null);
        tipLoading.show();
    }

    @Override
    public void dismissLoading() {
        // Guards a dismiss that comes before any showLoading.
        if (tipLoading != null) {
            tipLoading.dismiss();
        }
    }
}
