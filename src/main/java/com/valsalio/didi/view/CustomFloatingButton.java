/*
 * Builds one 56dp round blue image button with a white plus icon, placed at the bottom end with
 * 16dp margins, and forwards its clicks to the listener set through setFloatingClickListener.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round "add" button floating at the bottom end of whatever it is laid over. The layout itself
 * may cover the whole screen: only the button takes touches, the rest reaches the views below.
 */
public class CustomFloatingButton extends FrameLayout {

    public interface OnFloatingClickListener {
        void onClick();
    }

    /**
     * Read on each click, so it may be set or replaced at any time; while null, clicks do nothing.
     */
    private OnFloatingClickListener listener;

    public CustomFloatingButton(Context context) {
        this(context, null);
    }

    public CustomFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp times density: at density 3 the button is 168 px wide with 48 px margins.
        int size = (int) (56 * density);
        int margin = (int) (16 * density);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2F6BDE);

        ImageView button = new ImageView(context);
        button.setBackground(circle);
        button.setImageResource(android.R.drawable.ic_input_add);
        button.setColorFilter(Color.WHITE);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setElevation(6 * density);
        // Gives screen readers a label, since the button shows no text.
        button.setContentDescription("post");
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        LayoutParams lp = new LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
        lp.setMargins(margin, margin, margin, margin);
        addView(button, lp);
    }

    public void setFloatingClickListener(OnFloatingClickListener listener) {
        this.listener = listener;
    }
}
