/*
 * Looks up the views that NormalMessageContentViewHolder declares with @BindView, stores them in
 * its fields and wires the retry click; unbind reverses this. The parent binding runs first, so
 * the base holder's views are bound before these. In unbind, these fields are cleared before the
 * parent's.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;

public class NormalMessageContentViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
    private NormalMessageContentViewHolder target;

    private View errorLinearLayoutView;

    public NormalMessageContentViewHolder_ViewBinding(NormalMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.portraitImageView = Utils.findRequiredViewAsType(source, R.id.portraitImageView, "field 'portraitImageView'", ImageView.class);
        // A required lookup throws if the layout lacks errorLinearLayout. The same view is kept in
        // errorLinearLayoutView so unbind can remove its listener.
        View view = Utils.findRequiredView(source, R.id.errorLinearLayout, "field 'errorLinearLayout' and method 'onRetryClick'");
        target.errorLinearLayout = Utils.castView(view, R.id.errorLinearLayout, "field 'errorLinearLayout'", LinearLayout.class);
        errorLinearLayoutView = view;
        // DebouncingOnClickListener drops clicks that arrive right after one it has just handled,
        // so a quick double tap starts a single resend.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onRetryClick(v);
                    }
                });
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        NormalMessageContentViewHolder target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.portraitImageView = null;
        target.errorLinearLayout = null;
        target.nameTextView = null;
        target.progressBar = null;
        target.checkBox = null;

        // Removing the listener stops a later tap from calling into the holder whose fields are
        // now null.
        errorLinearLayoutView.setOnClickListener(null);
        errorLinearLayoutView = null;

        super.unbind();
    }
}
