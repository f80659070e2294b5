/*
 * Wires the link card of a rich-text row. The base binding runs first, then the card layout is
 * found, cast and given a click handler that calls the holder's onViewClicked, and the title,
 * origin and image views are bound. unbind reverses this, nulling the fields and detaching the
 * click listener before the base unbind.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleLinearLayout;

/**
 * Binds the link card's views on top of the base bindings; a tap on the card opens the link.
 */
public class RichTextMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private RichTextMessageContentViewHolder target;

    private View linkContentLayoutView;

    public RichTextMessageContentViewHolder_ViewBinding(final RichTextMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredView throws if the layout lacks linkContentLayout; its message names both
        // the field and the method.
        View view = Utils.findRequiredView(source, R.id.linkContentLayout, "field 'linkContentLayout' and method 'onViewClicked'");
        target.linkContentLayout = Utils.castView(view, R.id.linkContentLayout, "field 'linkContentLayout'", BubbleLinearLayout.class);
        // The raw view is kept so unbind can remove the listener even after the target's field is
        // nulled.
        linkContentLayoutView = view;
        // DebouncingOnClickListener drops extra taps that land before the first one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvLinkTitle = Utils.findRequiredViewAsType(source, R.id.tv_link_title, "field 'tvLinkTitle'", TextView.class);
        target.tvLinkOrigin = Utils.findRequiredViewAsType(source, R.id.tv_link_origin, "field 'tvLinkOrigin'", TextView.class);
        target.ivLinkImage = Utils.findRequiredViewAsType(source, R.id.iv_link_image, "field 'ivLinkImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        RichTextMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.linkContentLayout = null;
        target.tvLinkTitle = null;
        target.tvLinkOrigin = null;
        target.ivLinkImage = null;

        linkContentLayoutView.setOnClickListener(null);
        linkContentLayoutView = null;

        super.unbind();
    }
}
