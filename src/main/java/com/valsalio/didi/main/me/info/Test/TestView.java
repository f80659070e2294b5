/*
 * Paints a test chart directly on a ViewGroup that positions no children. Date labels run along
 * the bottom edge. Four level labels stack upward from 100 px above the bottom, each with an
 * outlined circle and a dashed line. Each onDraw rebuilds every paint and the date array, and
 * fills nums with new random values.
 */
package com.valsalio.didi.main.me.info.Test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;

/**
 * 测试用自定义视图
 */
public class TestView extends ViewGroup {

    final public static float ITEM_WIDTH = 20;
    final public static float ITEM_HEIGHT = 20;

    final public static float LEFT_WIDTH = 30;
    final public static float RIGHT_WIDTH = 60;

    //底部日期数据
    private String[] dataTime ;
    //左侧4个数据
    private String[] dataType ;
    //各日期对应的随机数值
    private float[] nums;


    public TestView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    //官方提供该方法是用于父容器中包含另外的子容器时使用，子容器的大小和位置通过该方法确定
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * 绘制底部日期和左侧等级
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup skips onDraw while willNotDraw is set, so the constructors clear it. All data
        // here is rebuilt on every pass.
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(16);
        paint.setTextSize(46);

        Paint paintOne = new Paint();
        paintOne.setAntiAlias(true);
        paintOne.setColor(Color.YELLOW);
        paintOne.setStyle(Paint.Style.FILL);
        paintOne.setStrokeWidth(30);
        paintOne.setTextSize(46);


        Paint paintTwo = new Paint();
        paintTwo.setAntiAlias(true);
        paintTwo.setColor(Color.BLACK);
        paintTwo.setStyle(Paint.Style.STROKE);
        paintTwo.setStrokeWidth(5);
        paintTwo.setTextSize(5);

        Paint paint3 = new Paint();
        paint3.setStyle(Paint.Style.FILL);
        paint3.setAntiAlias(true);
        paint3.setStrokeWidth(4);
        paint3.setColor(Color.BLACK);
        //虚线效果
        paint3.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        dataTime = new String[]{"5/01", "5/02", "5/03", "5/04", "5/05", "5/06", "5/06", "5/06", "5/06"};
        nums = new float[dataTime.length];
        //底部
        float sum = (getMeasuredWidth() - 100f) / dataTime.length;
        // Date labels start at x 60 and step by (width - 100) / count, with baselines on the
        // bottom edge. For example, width 1000 and 9 dates give steps of 100, so labels start at
        // 60, 160 and so on up to 860.
        float left = 60f;
        for (int i = 0; i < dataTime.length; i++) {
            canvas.drawText(dataTime[i], left + 0f, getMeasuredHeight(), paint);

            // Each value is an integer from 0 to 99, stored as a float.
            nums[i] = (int) (Math.random() * 100);
            left += sum;
        }

        //左侧
        float offset = -100f;
        dataType = new String[]{MainApp.getContext().getResources().getString(R.string.ordinary), "V1", "V2", "V3",};
        // The step is (height - 100) / 4 + 1. For example, height 900 gives 201, so the label
        // baselines are 800, 599, 398 and 197.
        float width = ((getMeasuredHeight() - 100f) / dataType.length) + 1;

        for (int i = 0; i < dataType.length; i++) {
            // The first label uses the black paint and the rest use the yellow one. All widths are
            // measured with the black paint, at the same 46 px size.
            canvas.drawText(dataType[i], 0, getMeasuredHeight() + offset, i == 0 ? paint : paintOne);

            // A 5 px outlined circle of radius 10, centred on the label's end and on its baseline.
            canvas.drawCircle(paint.measureText(dataType[i]), getMeasuredHeight() + offset, 10, paintTwo);

            // drawLines reads x0, y0, x1, y1 groups, so this is three segments. The first runs 5
            // px past the label end, out to left past it, where left is the x the date loop
            // stopped at. Dashes are 4 on and 4 off. The other two segments have zero length.
            canvas.drawLines(new float[]{paint.measureText(dataType[i]) + left, getMeasuredHeight() + offset, paint.measureText(dataType[i]) + 5, getMeasuredHeight() + offset,
                    paint.measureText(dataType[i]) + left, getMeasuredHeight() + offset, paint.measureText(dataType[i]) + left, getMeasuredHeight() + offset,
                    paint.measureText(dataType[i]) + left, getMeasuredHeight() + offset, paint.measureText(dataType[i]) + left, getMeasuredHeight() + offset}, paint3);

            offset -= width;
        }
    }

}
