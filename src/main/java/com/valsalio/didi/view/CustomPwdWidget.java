/*
 * Makes an EditText that takes at most four digits and paints its own face. The real text is made
 * transparent, and onDraw lays four stroked rounded boxes across the width, with a dot in each box
 * up to the text length. onTextChanged forces a redraw after every edit, and onSelectionChanged
 * pins the caret to the end, so digits can only be added or removed at the end.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry for a short numeric code (a private mine's 4-digit code): one box per digit, a dot in
 * each filled box. The text itself is not drawn; getText() returns the digits.
 */
public class CustomPwdWidget extends AppCompatEditText {

    /**
     * Sets the length filter, the number of boxes and the share of the width each box gets, so
     * changing it changes all three together.
     */
    private static final int CODE_LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Set in init before anything reads it; the stroke width and the spacing and corner sizes in
     * onDraw are all in dp scaled by this.
     */
    private float density;

    public CustomPwdWidget(Context context) {
        this(context, null);
    }

    public CustomPwdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPwdWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setGravity(Gravity.CENTER);
        // The digits are drawn by onDraw only, as dots.
        setTextColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide, and onDraw uses this same width as its inset so the outer
        // edges of the first and last box are not clipped.
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(0xFFB4B9C2);
        dotPaint.setColor(0xFF333333);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = 8 * density;
        float inset = boxPaint.getStrokeWidth();
        // With a 400 px width and density 2: spacing 16, inset 2, so boxWidth = (400 - 48 - 4) / 4
        // = 87.
        float boxWidth = (getWidth() - spacing * (CODE_LENGTH - 1) - 2 * inset) / CODE_LENGTH;
        float top = inset;
        float bottom = getHeight() - inset;
        // A null text counts as no digits, so all boxes are drawn empty.
        int filled = getText() == null ? 0 : getText().length();
        // With a box 87 wide and 100 tall, the dot radius is 87 / 8, about 10.9 px.
        float radius = Math.min(boxWidth, bottom - top) / 8;
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each box starts one box width plus one spacing after the last: with the numbers
            // above, box 1 starts at 2 + 103 = 105.
            float left = inset + i * (boxWidth + spacing);
            box.set(left, top, left + boxWidth, bottom);
            // The box for the next digit is highlighted while the field has focus.
            boxPaint.setColor(i == filled && isFocused() ? 0xFF3A7AFE : 0xFFB4B9C2);
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
            if (i < filled) {
                canvas.drawCircle(box.centerX(), box.centerY(), radius, dotPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The text is transparent, so this redraw is the only way a typed or deleted digit shows
        // up.
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays after the last digit.
        CharSequence text = getText();
        // setSelection calls back into this method with both ends at the end, and that second call
        // passes through to super.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
