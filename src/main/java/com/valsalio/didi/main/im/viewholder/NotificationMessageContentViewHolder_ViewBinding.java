/*
 * Binds the notification text view on top of the base row binding and clears it again on unbind.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.valsalio.didi.R;

public class NotificationMessageContentViewHolder_ViewBinding extends MessageContentViewHolder_ViewBinding {
    private NotificationMessageContentViewHolder target;

    public NotificationMessageContentViewHolder_ViewBinding(NotificationMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.notificationTextView = Utils.findRequiredViewAsType(source, R.id.notificationTextView, "field 'notificationTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationMessageContentViewHolder target = this.target;
        // A second unbind throws, as in the base binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notificationTextView = null;

        // Called last, so the base timeTextView is cleared after this class's own field.
        super.unbind();
    }
}
