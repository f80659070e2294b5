/*
 * Custom view that draws an animated bar chart of EntityDataInfo values: red axes, a dashed grid
 * of five bands, whole-number y labels, and one bar per entry labelled with its value plus "%" and
 * its name. Each onDraw recomputes the max and min, lays out from the view size and posts this
 * Runnable; run raises animHeight by 5 and invalidates, so bars grow frame by frame. Each bar is
 * drawn at the smaller of its true height and animHeight.
 */
package com.valsalio.didi.main.me.info.Test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChartAnim extends View implements Runnable {
    /**
     * Largest and smallest entry values, recomputed by getDataSource on every draw; both start at
     * 0, so mincount only drops for negative values.
     */
    private double maxcount, mincount;
    /**
     * Pixel height every bar may reach in the current frame; it only grows.
     */
    private float animHeight;
    /**
     * Chart height from the last onDraw, kept so run can test its stop limit.
     */
    private int height;
    private Handler handler = new Handler();
    private List<EntityDataInfo> list = new ArrayList<EntityDataInfo>();

    NumberFormat nf;

    public BarChartAnim(Context context) {
        super(context);
        this.init();
    }

    public BarChartAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BarChartAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 设置数据
    public void setList(List<EntityDataInfo> list) {
        // The reference is stored as given and no redraw is requested here.
        this.list = list;
    }

    private void init() {
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
    }

    public void onDraw(Canvas canvas) {
        // 填充画布的背景颜色
        canvas.drawColor(0xfff2f2f2);

        getDataSource();

        int width = this.getWidth() - 10;
        height = this.getHeight() - 10;

        Paint paint = new Paint();
        paint.setAntiAlias(true);// 消除锯齿
        paint.setColor(0xfff2f2f2);
        paint.setStrokeWidth(0);

        // 先画个矩形充满整个布局
        canvas.drawRect(0, 0, width, height, paint);

        // Axes sit 10% of the width from the left and 15% of the height above the bottom; a
        // 510x410 view gives width 500, height 400, x_zhou 50 and y_zhou 60.
        int x_zhou = (int) (width * 0.1);
        int y_zhou = (int) (height * 0.15);

        // 画轴
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(x_zhou, height - y_zhou, x_zhou, 0, paint);
        canvas.drawLine(x_zhou, height - y_zhou, width, height - y_zhou, paint);

        // 标题
        paint.setTextSize(40);
        paint.setColor(0xFFFF0000);
        canvas.drawText("柱状图演示", width / 2, height, paint);

        // An empty list still counts as one slot, so the slot width below never divides by zero.
        int list_size = 1;
        if(list ==null || list.size() == 0){
            list_size = 1;
        }else {
            list_size = list.size();
        }

        int width1 = (int) ((width - x_zhou) / list_size);

        // The plot height is split into five bands; with height 400 and y_zhou 60 each is 68
        // pixels, and the four dashed lines fall at y 270, 202, 134 and 66.
        int height1 = (height - y_zhou) / 5;

        // 画柱形表格
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(new DashPathEffect(new float[] { 1, 3 }, 1));

        for (int i = 0; i < 4; i++) {
            canvas.drawLine(x_zhou + 2, height - 2 - y_zhou - (height1 * (i + 1)), width - 2,
                    height - 2 - y_zhou - (height1 * (i + 1)), paint);
        }

        // 柱形内容
        double section = 0;
        // The expression reduces to (max - min) / 4, so a max of 80 and min of 0 gives steps of 20
        // and labels 0, 20, 40, 60 and 80.
        section = (maxcount - mincount) * 5 / 4 / 5;
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(0);
        paint.setTextSize(30);
        for (int i = 0; i < 5; i++) {
            canvas.drawText(nf.format(i * section), x_zhou - 40, height - y_zhou - height1 * i, paint);
        }

        // 图标
        paint.setColor(0xFFff00ff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x_zhou, height - y_zhou + 20, x_zhou + 16, height - y_zhou + 20 + 16, paint);

        // 画柱形图
        paint.setStyle(Paint.Style.FILL);// 实心
        paint.setStrokeWidth(2);

        // 刷新视图
        handler.postDelayed(this, 1);
        for (int i = 0; i < list.size(); i++) {
            // 宽度减3
            int draw_width = width1 - 3;
            // Bar i's right edge sits width1 * (i + 1) pixels right of the axis plus 2, and the
            // bar spans width1 - 3 pixels to the left of it.
            int start_x = x_zhou + 2 + width1 + width1 * i;
            EntityDataInfo entity = list.get(i);
            // 数值
            int count = entity.getValue();
            // 真实高度
            int real_height = (int) (count * (height1 / section));
            int real_y = height - 2 - y_zhou - real_height;

            paint.setColor(0xFFFBFBFB);
            if (animHeight >= real_height) {
                canvas.drawRect(start_x - draw_width, real_y, start_x, height - 2 - y_zhou, paint);
            } else {
                real_y = (int) (height - 2 - y_zhou - animHeight);
                canvas.drawRect(start_x - draw_width, real_y, start_x, height - 2 - y_zhou, paint);
            }

            // The value label sits 10 pixels above a bar up to 100 pixels tall and 30 pixels below
            // the top of a taller one, using the true height rather than the animated one.
            paint.setColor(0xff999999);
            // 柱形图上面的数字
            if (real_height <= 100) {
                canvas.drawText(String.valueOf(count) + "%", (start_x - draw_width / 3 * 2),
                        height - 2 - y_zhou - real_height - 10, paint);
            } else {
                canvas.drawText(String.valueOf(count) + "%", (start_x - draw_width / 3 * 2),
                        height - 2 - y_zhou - real_height + 30, paint);
            }

            paint.setColor(0xFFff0000);

            // 横坐标
            canvas.drawText(entity.getName(), start_x - draw_width / 3 * 2, height - y_zhou + 40, paint);
        }
    }

    @Override
    public void run() {
        animHeight += 5;
        // Stops requesting redraws once animHeight reaches height - 2 minus 10% of height, which
        // is 358 for height 400.
        if (animHeight >= height - 2 - (int) (height * 0.1)) {
            return;
        }
        this.invalidate();
    }

    // 获得最大值和最小值
    public void getDataSource() {
        this.maxcount = 0;
        this.mincount = 0;
        for (EntityDataInfo item : list) {
            int count = item.getValue();
            if (maxcount < count) {
                maxcount = count;
            }
            if (this.mincount > count) {
                mincount = count;
            }
        }
    }
}
