package com.valsalio.didi.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Panel that takes the place of the soft keyboard (emoji and "more" panels under the chat input)
 * and so is as tall as the keyboard was. It watches the window for the keyboard, keeps the last
 * height seen in preferences, and measures itself to that height; until a keyboard has been seen
 * it keeps the height the layout gives it.
 */
public class KeyboardHeightFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String PREFS = "keyboard_height";
    private static final String KEY_HEIGHT = "height";

    private final Rect visibleFrame = new Rect();
    private int keyboardHeight;

    public KeyboardHeightFrameLayout(Context context) {
        this(context, null);
    }

    public KeyboardHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyboardHeight = prefs().getInt(KEY_HEIGHT, 0);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int covered = root.getHeight() - visibleFrame.bottom;
        // Less than a fifth of the screen is a navigation or status bar, not a keyboard.
        if (covered > root.getHeight() / 5 && covered != keyboardHeight) {
            keyboardHeight = covered;
            prefs().edit().putInt(KEY_HEIGHT, covered).apply();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboardHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(keyboardHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
