/*
 * Binds the red-packet holder's label, bubble, status and greeting views and routes bubble taps to
 * onClickPacket. This happens after the parent binding has set up the avatar, name, progress,
 * error and checkbox views. unbind clears this level first, then calls the parent's.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleLinearLayout;

public class RedPacketMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private RedPacketMessageContentViewHolder target;

    private View packetContentLayoutView;

    public RedPacketMessageContentViewHolder_ViewBinding(RedPacketMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.tvPacketLabel = Utils.findRequiredViewAsType(source, R.id.tv_packet_label, "field 'tvPacketLabel'", TextView.class);
        // A required lookup throws if the layout lacks packetContentLayout. The view is kept so
        // unbind can drop its debounced click listener.
        View view = Utils.findRequiredView(source, R.id.packetContentLayout, "field 'packetContentLayout' and method 'onClickPacket'");
        target.packetContentLayout = Utils.castView(view, R.id.packetContentLayout, "field 'packetContentLayout'", BubbleLinearLayout.class);
        packetContentLayoutView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onClickPacket(v);
                    }
                });
        target.tvPacketStatus = Utils.findRequiredViewAsType(source, R.id.tv_packet_status, "field 'tvPacketStatus'", TextView.class);
        target.tvGreeting = Utils.findRequiredViewAsType(source, R.id.tv_greeting, "field 'tvGreeting'", TextView.class);
    }

    @Override
    public void unbind() {
        RedPacketMessageContentViewHolder target = this.target;
        // Calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPacketLabel = null;
        target.packetContentLayout = null;
        target.tvPacketStatus = null;
        target.tvGreeting = null;

        // Without this, a tap after unbind would call onClickPacket on a holder whose views are
        // null.
        packetContentLayoutView.setOnClickListener(null);
        packetContentLayoutView = null;

        super.unbind();
    }
}
