/*
 * Shows or hides an end-side clear icon by swapping it in and out of the relative compound
 * drawables, recomputing visibility on each text edit and focus change. A tap released over the
 * icon area empties the text, which runs afterTextChanged and hides the icon again.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its end. The button shows while the field has focus and text;
 * tapping it empties the field. A drawableEnd set in the layout is used as the button, otherwise
 * the platform's clear icon.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {

    /**
     * Kept here because the end slot is emptied whenever the icon is hidden, so this is the only
     * reference to the button drawable.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Index 2 is the end slot in the order start, top, end, bottom.
        clearDrawable = drawables[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (clearDrawable != null) {
            // About the height of the text, so the button does not make the field taller.
            int size = (int) (getTextSize() * 1.4f);
            // Bounds must be set because setCompoundDrawablesRelative uses them as given; with 40
            // px text the icon is 56 by 56 px.
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(this);
        // Starts hidden until the field has both focus and text.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The other slots are read back first so that only the end slot changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    private void updateClearIcon() {
        Editable text = getText();
        setClearIconVisible(hasFocus() && text != null && text.length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        // Only the release is checked, so the press itself still goes to the normal handling.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The hit zone is the icon widened by the drawable padding, measured inward from the
            // end padding, which is on the left in RTL.
            int iconWidth = end.getBounds().width() + getCompoundDrawablePadding();
            boolean onIcon = rtl
                    ? event.getX() < getPaddingLeft() + iconWidth
                    : event.getX() > getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                setText("");
                // Returning true keeps this release from reaching the default handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
    }
}
