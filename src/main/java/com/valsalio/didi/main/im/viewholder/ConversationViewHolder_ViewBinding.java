/*
 * Connects a ConversationViewHolder to the views of its row layout and later releases them again.
 * The constructor looks up each required view in the source view by id and stores it in the
 * matching holder field, and unbind clears those fields and may run only once per binding object.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valsalio.didi.R;

public class ConversationViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound; unbind sets it to null so that a second unbind call can be detected.
     */
    private ConversationViewHolder target;

    public ConversationViewHolder_ViewBinding(ConversationViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, naming the
        // quoted field, so a layout that lacks any of these views fails here rather than later
        // when the field is used.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
        target.portraitImageView = Utils.findRequiredViewAsType(source, R.id.portraitImageView, "field 'portraitImageView'", ImageView.class);
        // The silent icon field is filled from the view with id silence, not from an id named
        // after the field.
        target.silentImageView = Utils.findRequiredViewAsType(source, R.id.silence, "field 'silentImageView'", ImageView.class);
        target.unreadCountTextView = Utils.findRequiredViewAsType(source, R.id.unreadCountTextView, "field 'unreadCountTextView'", TextView.class);
        target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
        target.promptTextView = Utils.findRequiredViewAsType(source, R.id.promptTextView, "field 'promptTextView'", TextView.class);
        target.statusImageView = Utils.findRequiredViewAsType(source, R.id.statusImageView, "field 'statusImageView'", ImageView.class);
        target.ivRedPacket = Utils.findRequiredViewAsType(source, R.id.iv_red_packet, "field 'ivRedPacket'", ImageView.class);
    }

    @Override
    public void unbind() {
        ConversationViewHolder target = this.target;
        // A second call lands here because the first call cleared target, so double unbinding is
        // reported instead of silently ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the row's views even while the
        // holder object itself stays referenced.
        target.nameTextView = null;
        target.timeTextView = null;
        target.portraitImageView = null;
        target.silentImageView = null;
        target.unreadCountTextView = null;
        target.contentTextView = null;
        target.promptTextView = null;
        target.statusImageView = null;
        target.ivRedPacket = null;
    }
}
