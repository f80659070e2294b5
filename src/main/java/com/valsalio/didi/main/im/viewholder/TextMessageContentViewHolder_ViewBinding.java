/*
 * Binds the text bubble on top of the base binding and routes its clicks to onContentClick through
 * a debouncing listener; unbind clears the field and the listener before the base unbind.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;

public class TextMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private TextMessageContentViewHolder target;

    private View contentTextViewRef;

    public TextMessageContentViewHolder_ViewBinding(final TextMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.contentTextView, "field 'contentTextView' and method 'onContentClick'");
        target.contentTextView = Utils.castView(view, R.id.contentTextView, "field 'contentTextView'", TextView.class);
        // Kept apart from target.contentTextView so the listener can still be detached after that
        // field is nulled.
        contentTextViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContentClick();
            }
        });
    }

    @Override
    public void unbind() {
        TextMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentTextView = null;

        // Detaching the listener drops its reference to the holder.
        contentTextViewRef.setOnClickListener(null);
        contentTextViewRef = null;

        super.unbind();
    }
}
