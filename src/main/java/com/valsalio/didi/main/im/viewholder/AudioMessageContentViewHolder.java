/*
 * Sizes and fills a voice bubble from the row's SoundMessageContent, then handles taps on it.
 * onBind runs after the parent's bind, sets the seconds label, scales the bubble width with the
 * clip length, and picks a pause or speaker icon from message.isPlaying. A tap goes to the shared
 * MessageViewModel: it asks for the clip's local file, plays it if the file exists or starts a
 * download if not, and ignores taps while a download is running.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.valsalio.didi.main.im.message.SoundMessageContent;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.view.BubbleLinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;

/**
 * A voice bubble, wider for longer clips. A tap plays or stops the clip, fetching it first when
 * it is not on the device; a dot marks a received clip not played yet.
 */
@EnableContextMenu
@MessageContentType(SoundMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_audio_receive)
@SendLayoutRes(resId = R.layout.conversation_item_audio_send)
public class AudioMessageContentViewHolder extends MediaMessageContentViewHolder {
    /**
     * Bubble width bounds in dp; clips of MAX_DURATION_SECONDS or longer all get the widest
     * bubble.
     */
    private static final int MIN_WIDTH_DP = 70;
    private static final int MAX_WIDTH_DP = 200;
    private static final int MAX_DURATION_SECONDS = 60;

    @BindView(R.id.audioImageView)
    ImageView ivAudio;
    @BindView(R.id.durationTextView)
    TextView durationTextView;
    @BindView(R.id.audioContentLayout)
    BubbleLinearLayout contentLayout;
    View playStatusIndicator;

    public AudioMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(UiMessage message) {
        super.onBind(message);
        SoundMessageContent soundMessageContent = (SoundMessageContent) message.message.content;
        int duration = soundMessageContent.getDuration();
        // A 15 second clip is labelled 15''.
        durationTextView.setText(duration + "''");

        // Multiplying before dividing keeps integer precision: 15 s gives 70 + 130 * 15 / 60 = 70
        // + 32 = 102 dp, 0 s gives 70, and 90 s is capped to 60 and gives 200.
        int widthDp = MIN_WIDTH_DP + (MAX_WIDTH_DP - MIN_WIDTH_DP) * Math.min(duration, MAX_DURATION_SECONDS) / MAX_DURATION_SECONDS;
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Layout params take pixels, so the dp width is converted for the screen density.
        params.width = QMUIDisplayHelper.dp2px(fragment.requireContext(), widthDp);
        contentLayout.setLayoutParams(params);

        ivAudio.setImageResource(message.isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_lock_silent_mode_off);

        if (playStatusIndicator != null) {
            // Only received clips not yet marked Played show the dot; sent clips never do.
            boolean unplayed = message.message.direction == MessageDirection.Receive
                    && message.message.status != MessageStatus.Played;
            playStatusIndicator.setVisibility(unplayed ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.audioContentLayout)
    public void onClick(View view) {
        // Without this check a second tap during a fetch would call downloadMedia again.
        if (message.isDownloading) {
            return;
        }
        File file = messageViewModel.mediaMessageContentFile(message);
        // Without a file path there is nothing to play or download into.
        if (file == null) {
            return;
        }
        if (file.exists()) {
            messageViewModel.playAudioMessage(message);
            if (playStatusIndicator != null) {
                // Hides the dot at once instead of waiting for the row to bind again.
                playStatusIndicator.setVisibility(View.GONE);
            }
        } else {
            messageViewModel.downloadMedia(message, file);
        }
    }
}
