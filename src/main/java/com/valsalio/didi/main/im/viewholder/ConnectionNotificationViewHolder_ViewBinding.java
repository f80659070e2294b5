/*
 * Binds the connection notification holder's status text view and sends its taps to the holder's
 * onClick. Unlike the message bindings it implements Unbinder directly, so unbind has no parent to
 * call. The view lookup is required and throws if the layout lacks the id.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;

public class ConnectionNotificationViewHolder_ViewBinding implements Unbinder {
  private ConnectionNotificationViewHolder target;

  /**
   * Kept so unbind can remove the listener from the view that got it.
   */
  private View view7f090415;

  public ConnectionNotificationViewHolder_ViewBinding(final ConnectionNotificationViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.statusTextView, "field 'statusTextView' and method 'onClick'");
    target.statusTextView = Utils.castView(view, R.id.statusTextView, "field 'statusTextView'", TextView.class);
    view7f090415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConnectionNotificationViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTextView = null;

    view7f090415.setOnClickListener(null);
    view7f090415 = null;
  }
}
