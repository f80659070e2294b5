/*
 * Shows a connection status notification as one line of text, taken from the notification's value
 * each time onBind runs.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.annotation.LayoutRes;
import com.valsalio.didi.main.im.annotation.StatusNotificationType;
import com.valsalio.didi.main.im.message.notification.ConnectionStatusNotification;
import com.valsalio.didi.main.im.message.notification.StatusNotification;

@StatusNotificationType(ConnectionStatusNotification.class)
@LayoutRes(resId = R.layout.conversationlist_item_notification_connection_status)
public class ConnectionNotificationViewHolder extends StatusNotificationViewHolder {
    /**
     * Set by ConnectionNotificationViewHolder_ViewBinding, not by this class's constructor.
     */
    @BindView(R.id.statusTextView)
    TextView statusTextView;

    public ConnectionNotificationViewHolder(Fragment fragment) {
        super(fragment);
    }

    @OnClick(R.id.statusTextView)
    public void onClick() {
    }

    @Override
    public void onBind(View parent, StatusNotification statusNotification) {
        // The cast assumes only a ConnectionStatusNotification is passed in; any other
        // StatusNotification throws ClassCastException.
        String statusText = ((ConnectionStatusNotification) statusNotification).getValue();
        statusTextView.setText(statusText);
    }
}
