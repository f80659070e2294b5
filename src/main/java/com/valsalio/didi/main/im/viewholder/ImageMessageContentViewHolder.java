/*
 * Shows an image message as a fixed-size bubble and opens the media previewer when the image is
 * tapped. The local file is loaded when it exists on the device, otherwise the thumbnail URL.
 * setSendStatus, reached through the base class, adds a progress overlay on the bubble while an
 * outgoing image is still sending.
 */
package com.valsalio.didi.main.im.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.ImageMessageContent;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.view.BubbleImageView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;

@EnableContextMenu
@MessageContentType(ImageMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_image_receive)
@SendLayoutRes(resId = R.layout.conversation_item_image_send)
public class ImageMessageContentViewHolder extends MediaMessageContentViewHolder {
    @BindView(R.id.imageView)
    BubbleImageView imageView;

    public ImageMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        // The cast relies on only image content reaching this holder, as its MessageContentType
        // annotation declares.
        ImageMessageContent imageMessageContent = (ImageMessageContent) message.message.content;

        String localPath = imageMessageContent.localPath;
        // A local path counts only if it is non-empty and the file still exists; otherwise the
        // remote thumbnail is loaded.
        boolean largeImageAvailable = (
                !TextUtils.isEmpty(localPath) && new File(localPath).exists());
        // Both sides are set to 200 dp converted to pixels for the screen density, so every image
        // bubble is the same square whatever the picture's shape.
        imageView.getLayoutParams().width = QMUIDisplayHelper.dp2px(MainApp.getInstance(), Math.min(200, 200));
        imageView.getLayoutParams().height = QMUIDisplayHelper.dp2px(MainApp.getInstance(), Math.min(200, 200));
        if (largeImageAvailable) {
            // centerCrop fills the square and trims the overflowing edges of the local image.
            Glide.with(fragment).load(imageMessageContent.localPath).centerCrop().into(imageView);
        } else {
            GlideUtils.load(imageView, imageMessageContent.thumbUrl);
        }
    }

    /**
     * Tap handler; the binding attaches it to the image view itself.
     */
    @OnClick(R.id.imageView)
    void preview() {
        // Opens the previewer across all image and video messages in the list, starting at this
        // one.
        previewMM();
    }

    @Override
    protected void setSendStatus(Message msg) {
        super.setSendStatus(msg);

        // Only image content gets the overlay; other content keeps just the base class status
        // handling.
        if (msg.content instanceof ImageMessageContent) {
            if (msg.direction == MessageDirection.Send) {
                MessageStatus status = msg.status;
                // The percent comes from the bound UiMessage, not from msg, so it shows the
                // progress stored on this row's message.
                if (status == MessageStatus.Sending) {
                    imageView.setPercent(this.message.progress);
                    imageView.setProgressVisible(true);
                    imageView.showShadow(true);
                } else if (status == MessageStatus.Send_Failure) {
                    imageView.setProgressVisible(false);
                    imageView.showShadow(false);
                } else if (status == MessageStatus.Sent) {
                    imageView.setProgressVisible(false);
                    imageView.showShadow(false);
                }
            } else {
                // Received images never show the send overlay.
                imageView.setProgressVisible(false);
                imageView.showShadow(false);
            }
        }
    }
}
