package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Chat bubble around a message's content. Its shape and padding come from the background the
 * layout gives it; setBubbleColor recolours that background (e.g. a red packet turns pale once
 * opened) without touching the other bubbles that share the drawable.
 */
public class BubbleLinearLayout extends LinearLayout {

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBubbleColor(int color) {
        Drawable background = getBackground();
        if (background == null) {
            setBackground(new ColorDrawable(color));
            return;
        }
        // mutate() gives this view its own copy, so bubbles in other rows keep their colour.
        Drawable own = background.mutate();
        if (own instanceof GradientDrawable) {
            ((GradientDrawable) own).setColor(color);
        } else if (own instanceof ColorDrawable) {
            ((ColorDrawable) own).setColor(color);
        } else {
            own = DrawableCompat.wrap(own);
            DrawableCompat.setTint(own, color);
        }
        setBackground(own);
    }
}
