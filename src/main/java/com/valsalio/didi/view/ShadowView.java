package com.valsalio.didi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws a soft coloured shadow: a rounded rectangle the size of the view less a margin, blurred
 * outwards into that margin. Laid behind a form it makes the form's card glow; children are drawn
 * on top. Colour 0 draws nothing.
 */
public class ShadowView extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float blur;
    private final float corner;
    private int shadowColor = 0x33000000;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        blur = 10 * density;
        corner = 8 * density;
        setWillNotDraw(false);
        // Shadow layers on shapes need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setStyle(Paint.Style.FILL);
        applyColor();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        applyColor();
        invalidate();
    }

    private void applyColor() {
        shadowPaint.setColor(shadowColor);
        shadowPaint.setShadowLayer(blur, 0, blur / 3, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(shadowColor) == 0) {
            return;
        }
        rect.set(blur, blur, getWidth() - blur, getHeight() - blur);
        if (rect.width() > 0 && rect.height() > 0) {
            canvas.drawRoundRect(rect, corner, corner, shadowPaint);
        }
    }
}
