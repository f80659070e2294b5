/*
 * Shared base for image and file message rows. It shows the progress bar on received media while
 * downloading. previewMM gathers every image and video message in the adapter's list into preview
 * entries and opens the previewer at the entry of the message bound to this row.
 */
package com.valsalio.didi.main.im.viewholder;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.main.im.adapter.ConversationMessageAdapter;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.media.MMPreviewActivity;
import com.valsalio.didi.main.im.media.MediaEntry;
import com.valsalio.didi.main.im.message.ImageMessageContent;
import com.valsalio.didi.main.im.message.MediaMessageContent;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.VideoMessageContent;
import com.valsalio.didi.model.UiMessage;

import java.util.ArrayList;
import java.util.List;

public class MediaMessageContentViewHolder extends NormalMessageContentViewHolder {
    public MediaMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    protected void onBind(UiMessage message) {
        // Only received messages are handled; the progress bar of sent rows is left unchanged
        // here.
        if (message.message.direction == MessageDirection.Receive) {
            if (message.isDownloading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    protected void previewMM() {
        // The cast assumes this holder lives in a ConversationMessageAdapter; with any other
        // adapter it throws here.
        List<UiMessage> uiMessages = ((ConversationMessageAdapter) adapter).getMessages();

        List<MediaEntry> mediaEntries = new ArrayList<>();
        // Index in mediaEntries of the tapped message; stays 0 if that message is not found.
        int position = 0;

        // i counts only the entries added, not list positions, so it indexes mediaEntries.
        // Example: messages [text, image A, video B] with B tapped give entries [A, B] and
        // position 1, while B's list index is 2.
        int i = 0;
        for (int j = 0; j < uiMessages.size(); j++) {
            UiMessage uiMessage = uiMessages.get(j);
            if (uiMessage.message.content == null) {
                Log.d("previewMM", "previewMM: fail message.content is null");
                continue;
            }
            // content type 2 is an image, 10 is a video
            if (uiMessage.message.content.getType() != 2
                    && uiMessage.message.content.getType() != 10) {
                continue;
            }
            MediaEntry mediaEntry = new MediaEntry();
            if (uiMessage.message.content.getType() == 2) {
                // Type 0 marks an image entry and 1 a video entry; for images, the original URL
                // also serves as the thumbnail URL.
                mediaEntry.setType(0);
                mediaEntry.setThumbnailUrl(((ImageMessageContent) uiMessage.message.content).originUrl);
            } else {
                VideoMessageContent videoMessageContent = (VideoMessageContent) uiMessage.message.content;
                mediaEntry.setType(1);
                mediaEntry.setThumbnail(videoMessageContent.getThumbnail());
                mediaEntry.setThumbnailUrl(videoMessageContent.thumbUrl);
            }

            // Both image and video content are read as MediaMessageContent to get the remote URL
            // and the local path.
            mediaEntry.setMediaUrl(((MediaMessageContent) uiMessage.message.content).remoteUrl);
            mediaEntry.setMediaLocalPath(((MediaMessageContent) uiMessage.message.content).localPath);
            mediaEntries.add(mediaEntry);
            if (this.message.message.messageId == uiMessage.message.messageId) {
                position = i;
            }
            i++;
        }

        // When the list holds no image or video, the previewer is not opened.
        if (mediaEntries.isEmpty()) {
            return;
        }
        MMPreviewActivity.startActivity(fragment.getContext(), mediaEntries, position);

    }
}
