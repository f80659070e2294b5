/*
 * Draws 27 labels in equal cells over the padded height and turns touches into a cell index.
 * onTouchEvent maps the finger's y to an index, clamps it to the range and stores it in
 * touchIndex. onDraw colours and bolds the label at that index, and the listener hears about each
 * new index. When the finger lifts or the gesture is cancelled, touchIndex goes back to -1 and
 * nothing is highlighted.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z and "#" stacked in a strip. Touching or sliding over a letter reports it once, through
 * onTouchIndexListener, so the list beside can jump to its first entry; the touched letter is
 * drawn highlighted until the finger lifts.
 */
public class MyQuickIndexBar extends View {

    /**
     * Array order is cell order from top to bottom: 26 letters, then "#".
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface onTouchIndexListener {
        void onTouchIndex(String word);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onTouchIndexListener listener;
    /**
     * The cell under the finger, or -1 when no touch is in progress.
     */
    private int touchIndex = -1;

    public MyQuickIndexBar(Context context) {
        this(context, null);
    }

    public MyQuickIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyQuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sized in sp through scaledDensity, so the labels follow the user's font-size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchIndexListener(onTouchIndexListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        // With a height of 540 and no padding, each cell is 540 / 27 = 20 px.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        float x = getWidth() / 2f;
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down:
        // with ascent -10 and descent 3, that is +3.5 px from the cell centre.
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchIndex ? 0xFF2F6BDE : Color.GRAY);
            paint.setFakeBoldText(i == touchIndex);
            // Baseline placed so the letter is centred in its cell.
            float y = getPaddingTop() + cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                // Before layout the height can be zero, and this check skips the division while
                // still taking the touch.
                if (cell <= 0) {
                    return true;
                }
                // With 20 px cells and no padding, y = 45 gives index 2, "C". y = -25 gives -1 and
                // is clamped to 0; any y past the bottom is clamped to 26, "#".
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Sliding within one letter reports it only once.
                if (index != touchIndex) {
                    touchIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchIndex(LETTERS[index]);
                    }
                }
                // Taking ACTION_DOWN is what makes the later MOVE events come to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the index means the next touch reports its letter again, even if it is
                // the same letter.
                touchIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
