/*
 * Shows a file message in a conversation row: the file name, a readable size, an icon chosen from
 * the name, and a progress overlay while the file is sending or downloading. A tap on the file
 * area opens the local copy with another app, or starts a download when no local copy exists yet.
 * The binding class fills the three views and attaches the click handler before onBind runs.
 */
package com.valsalio.didi.main.im.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.EnableContextMenu;
import com.valsalio.didi.main.im.annotation.MessageContentType;
import com.valsalio.didi.main.im.annotation.ReceiveLayoutRes;
import com.valsalio.didi.main.im.annotation.SendLayoutRes;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.media.FileIcons;
import com.valsalio.didi.main.im.message.FileMessageContent;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.FileUtils;
import com.valsalio.didi.view.BubbleImageView;

import java.io.File;

@EnableContextMenu
@MessageContentType(FileMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_file_receive)
@SendLayoutRes(resId = R.layout.conversation_item_file_send)
public class FileMessageContentViewHolder extends MediaMessageContentViewHolder {
    @BindView(R.id.imageView)
    BubbleImageView imageView;
    @BindView(R.id.tvFileName)
    TextView tvFileName;
    @BindView(R.id.tvFileSize)
    TextView tvFileSize;

    /**
     * Content of the most recently bound message; onBind replaces it each time.
     */
    private FileMessageContent fileMessageContent;

    public FileMessageContentViewHolder(ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }


    @Override
    public void onBind(UiMessage message) {
        // The media base class first shows or hides the receive-side progress bar, then the
        // file-specific parts are drawn.
        super.onBind(message);
        fileMessageContent = (FileMessageContent) message.message.content;
        // The overlay covers both outgoing files still sending and files being downloaded; in
        // every other state it is hidden, so a reused row does not keep a stale percentage.
        if (message.message.status == MessageStatus.Sending || message.isDownloading) {
            imageView.setPercent(message.progress);
            imageView.setProgressVisible(true);
            imageView.showShadow(true);
        } else {
            imageView.setProgressVisible(false);
            imageView.showShadow(false);
        }

        tvFileName.setText(fileMessageContent.getName());
        tvFileSize.setText(FileUtils.getReadableFileSize(fileMessageContent.getSize()));
        // The icon is chosen from the file name alone, so two files with the same name show the
        // same icon.
        imageView.setImageResource(FileIcons.bigIcon(fileMessageContent.getName()));
    }

    @OnClick(R.id.fileContentLayout)
    public void onClick(View view) {
        // Taps during a download are ignored, so repeated taps do not start a second download.
        if (message.isDownloading) {
            return;
        }
        File file = messageViewModel.mediaMessageContentFile(message);
        // No file location could be derived for this message, so there is nothing to open or
        // download.
        if (file == null) {
            return;
        }
        if (file.exists()) {
            Intent intent = FileUtils.getViewIntent(fragment.getContext(), file);
            // Checks that some installed activity can handle the view intent before starting it,
            // because starting an intent with no handler throws.
            if (intent.resolveActivity(fragment.requireContext().getPackageManager()) != null) {
                fragment.startActivity(intent);
            } else {
                // Shows a short toast saying no app was found that can open this file.
                Toast.makeText(fragment.getContext(), "找不到能打开此文件的应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The file is missing locally, so the view model downloads it to that path; a tap
            // after the download finishes opens it instead.
            messageViewModel.downloadMedia(message, file);
        }
    }
}
