/*
 * Draws solid divider lines between RecyclerView children, in one of two orientations checked at
 * construction. getItemOffsets reserves dividerSize pixels after every item, below it for
 * HORIZONTAL or to its right for VERTICAL. onDraw then paints one rectangle into that reserved
 * strip for each attached child, so the two methods must agree on which side the gap lies. The
 * paint's colour and fill style are set once, in the constructor.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Solid divider lines between RecyclerView items. orientation names the line:
 * LinearLayoutManager.HORIZONTAL draws a horizontal line under each item (for a vertical list),
 * VERTICAL a vertical line after each item (for a horizontal list).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Either LinearLayoutManager.HORIZONTAL or VERTICAL; the constructor rejects any other value,
     * so both methods only test for HORIZONTAL and treat everything else as VERTICAL.
     */
    private final int orientation;
    /**
     * Pixels, used both as the width of the reserved gap and as the depth of the drawn rectangle.
     */
    private final int dividerSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A one-pixel line in the colour resource colorRes.
     */
    public RecycleViewDivider(Context context, int orientation, int colorRes) {
        // Resolves the colour resource to a colour value through ContextCompat, then delegates
        // with a thickness of 1.
        this(context, orientation, 1, ContextCompat.getColor(context, colorRes));
    }

    /**
     * A line dividerSize pixels thick in the colour value dividerColor.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The gap is reserved after every item, the last one included, and onDraw draws a line
            // into it for each child.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children currently attached are visited, so lines are drawn for on-screen items
        // only.
        int count = parent.getChildCount();
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The line spans the parent's width inside its padding, not the child's own width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The top of the gap reserved below the child, moved by translationY so the line
                // follows an animating item; e.g. bottom 200, margin 4 and translation 10.4
                // (rounded to 10) give a top of 214, filled down to 214 + dividerSize.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + dividerSize, paint);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The same as the horizontal case, turned sideways: the left edge of the gap after
                // the child, shifted by translationX.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + dividerSize, bottom, paint);
            }
        }
    }
}
