/*
 * Binds a video bubble: after the parent's media bind it shows a thumbnail, and while an upload
 * runs it overlays progress. A tap goes to previewMM from the parent class. setSendStatus adds the
 * progress overlay on top of the parent's status handling.
 */
package com.valsalio.didi.main.im.viewholder;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.message.VideoMessageContent;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.view.BubbleImageView;

/**
 * A video bubble showing the first frame; a tap opens the media preview, which plays it.
 */
@EnableContextMenu
@MessageContentType(VideoMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_video_receive)
@SendLayoutRes(resId = R.layout.conversation_item_video_send)
public class VideoMessageContentViewHolder extends MediaMessageContentViewHolder {
    @BindView(R.id.imageView)
    BubbleImageView imageView;

    public VideoMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(UiMessage message) {
        super.onBind(message);
        VideoMessageContent videoMessageContent = (VideoMessageContent) message.message.content;
        // A frame of the local copy is shown when there is one, else the uploaded first frame.
        Bitmap thumbnail = videoMessageContent.getThumbnail();
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            GlideUtils.load(imageView, videoMessageContent.thumbUrl);
        }
    }

    @OnClick(R.id.imageView)
    void play() {
        previewMM();
    }

    @Override
    protected void setSendStatus(Message msg) {
        super.setSendStatus(msg);
        // Only own videos still Sending get the overlay; received, sent and failed ones show the
        // plain frame.
        if (msg.direction == MessageDirection.Send && msg.status == MessageStatus.Sending) {
            // Progress comes from the bound UiMessage, while the state check uses msg.
            imageView.setPercent(this.message.progress);
            imageView.setProgressVisible(true);
            imageView.showShadow(true);
        } else {
            // Both parts are reset here because a reused row may still show an earlier upload's
            // overlay.
            imageView.setProgressVisible(false);
            imageView.showShadow(false);
        }
    }
}
