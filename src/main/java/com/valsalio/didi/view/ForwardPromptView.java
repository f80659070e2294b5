/*
 * Inflates view_forward_prompt into this vertical LinearLayout and keeps four of its child views,
 * which bind fills for one target and one message. Each call to bind hides both content views
 * first, then shows exactly one of them: the image view for ImageMessageContent, or the text view
 * with the message digest for any other content.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsalio.didi.R;
import com.valsalio.didi.main.im.message.ImageMessageContent;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.utils.GlideUtils;

/**
 * Body of the "send to" confirmation when forwarding: the target's portrait and name, then what
 * will be sent (a picture's thumbnail, or the message's digest).
 */
public class ForwardPromptView extends LinearLayout {

    private final ImageView ivPortrait;
    private final TextView tvName;
    private final TextView tvContent;
    private final ImageView ivContent;

    public ForwardPromptView(Context context) {
        this(context, null);
    }

    public ForwardPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Twenty dp in pixels: at density 3 that is 60 px on three sides and 30 px at the bottom.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 2);
        // With attachToRoot true the inflated views become children of this layout, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_forward_prompt, this, true);
        ivPortrait = findViewById(R.id.iv_views_forward_portrait);
        tvName = findViewById(R.id.tv_views_forward_name);
        tvContent = findViewById(R.id.tv_views_forward_content);
        ivContent = findViewById(R.id.iv_views_forward_content);
    }

    /**
     * A null message shows only the target.
     */
    public void bind(String targetName, String targetPortrait, Message message) {
        tvName.setText(targetName);
        // The portrait is loaded only when a source is given; with an empty one, ivPortrait keeps
        // whatever image it already had.
        if (!TextUtils.isEmpty(targetPortrait)) {
            GlideUtils.load(ivPortrait, targetPortrait);
        }
        // Both are hidden first so a reused view does not keep content from an earlier bind.
        tvContent.setVisibility(View.GONE);
        ivContent.setVisibility(View.GONE);
        if (message == null || message.content == null) {
            return;
        }
        if (message.content instanceof ImageMessageContent) {
            ImageMessageContent image = (ImageMessageContent) message.content;
            // A local file wins, then the thumbnail, then the remote address: with no local path
            // but a thumbUrl, the thumbUrl is loaded. If all three are empty, remoteUrl is passed
            // as it is.
            String source = !TextUtils.isEmpty(image.localPath) ? image.localPath
                    : !TextUtils.isEmpty(image.thumbUrl) ? image.thumbUrl : image.remoteUrl;
            ivContent.setVisibility(View.VISIBLE);
            Glide.with(this).load(source).into(ivContent);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(message.digest());
        }
    }
}
