/*
 * Binds the file message views and the tap on the file area for a FileMessageContentViewHolder,
 * after the parent binding has filled the shared message row fields. unbind releases this class's
 * views and listener first and then lets the parent clear its own part.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleImageView;

public class FileMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private FileMessageContentViewHolder target;

    /**
     * Kept so that unbind can remove the click listener installed on it.
     */
    private View fileContentLayout;

    public FileMessageContentViewHolder_ViewBinding(final FileMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", BubbleImageView.class);
        target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
        target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tvFileSize, "field 'tvFileSize'", TextView.class);
        View view;
        // The file layout is needed only as a click target, so it is looked up without a cast and
        // not stored in the holder.
        view = Utils.findRequiredView(source, R.id.fileContentLayout, "method 'onClick'");
        fileContentLayout = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FileMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.tvFileName = null;
        target.tvFileSize = null;

        fileContentLayout.setOnClickListener(null);
        fileContentLayout = null;

        // The parent clears its fields last, after this class has dropped its own references.
        super.unbind();
    }
}
