package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image in a chat bubble: drawn inside a rounded rectangle. While an upload runs it can lay a dark
 * veil over the picture (showShadow) and show the upload percentage in the middle
 * (setProgressVisible, setPercent).
 */
public class BubbleImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float corner;

    private int percent;
    private boolean progressVisible;
    private boolean shadowVisible;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        corner = 6 * density;
        shadowPaint.setColor(0x80000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Upload progress, 0 to 100; values outside are clamped.
     */
    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        invalidate();
    }

    public void showShadow(boolean show) {
        shadowVisible = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, corner, corner, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (shadowVisible) {
            canvas.drawRect(bounds, shadowPaint);
        }
        canvas.restoreToCount(save);
        if (progressVisible) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float y = bounds.centerY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(percent + "%", bounds.centerX(), y, textPaint);
        }
    }
}
