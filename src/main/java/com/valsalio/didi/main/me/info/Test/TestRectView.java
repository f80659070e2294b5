/*
 * Draws a bar chart under a small header. The header shows a level icon with a level name, and
 * below it a member-count icon with a count. Under the header there is one label and one bar per
 * label entry, and each bar's height is scaled against the largest value. Each setter stores its
 * data and asks for a redraw, and onDraw reads all stored state on every pass. The bar whose index
 * matches the level gets the avatar in a white bubble, with the current amount above it. Remote
 * avatar and level icons arrive later through Glide callbacks, which store the bitmap and
 * invalidate again.
 */
package com.valsalio.didi.main.me.info.Test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsalio.didi.R;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.utils.BigDecimalUtl;
import com.valsalio.didi.utils.DeviceUtil;
import com.valsalio.didi.utils.ViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 柱状图
 */
public class TestRectView extends View {
    private Context mContext;
    //底部字体画笔（普通）
    private Paint paintBottom;
    //v1 底部字体画笔
    private Paint paintOne;
    //顶部金额画笔
    private Paint paintTop;
    //v2 底部字体画笔
    private Paint paintTwo;
    //v3 底部字体画笔
    private Paint paintThree;
    //线画笔
    private Paint paintYelow;
    /**
     * Shared paint for header text, price labels and the avatar bubble. Inside the avatar branch
     * onDraw turns it white for the bubble and back to black afterwards, so later text stays
     * black.
     */
    private Paint paint;

    //底部距离底部y轴距离
    public static float TO_BOTTOM;
    //距离左侧
    public static float TO_LEFT;
    /**
     * The three margins are static, so every instance's initPain overwrites them for all instances
     * with 60, 30 and 30 dp in pixels.
     */
    public static float TO_TOP;

    /**
     * bitmap is the avatar scaled to 40dp, vipNum is the count icon and vipTop is the 20dp level
     * icon. onDraw rebuilds all three on each pass.
     */
    private Bitmap bitmap, vipNum, vipTop;

    //底部名字
    private String[] dataType = {};
    //底部数字
    private double[] dataNum = {};
    /**
     * Read with the same index as the labels, and drawn above each bar as "$" plus the value. It
     * needs at least as many entries as the label array.
     */
    private double[] simNum = {};

    //主要数字
    private double currenNum;
    //用户等级
    private String level = "0";

    private long peopleNum;


    //頭像
    private Bitmap oldBit;
    //等级的远程图标，加载后才有
    private Bitmap levelIcon;
    /**
     * Starts as the vip_text string. setVipTopLevelInfo replaces it with the v_level_vip format
     * filled with the given name.
     */
    private String levelName;


    /**
     * One bar drawable per bar index from 0 to 3. A bar at index 4 or above gets no drawable, but
     * its price label is still drawn.
     */
    private Drawable xbar_normal;
    private Drawable xbar_one;
    private Drawable xbar_two;
    private Drawable xbar_three;

    public TestRectView(Context context) {
        super(context);
        xbar_normal = context.getResources().getDrawable(R.drawable.xbar_normal);
        xbar_one = context.getResources().getDrawable(R.drawable.xbar_one);
        xbar_two = context.getResources().getDrawable(R.drawable.xbar_two);
        xbar_three = context.getResources().getDrawable(R.drawable.xbar_three);
        initPain(context);
    }

    public TestRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xbar_normal = context.getResources().getDrawable(R.drawable.xbar_normal);
        xbar_one = context.getResources().getDrawable(R.drawable.xbar_one);
        xbar_two = context.getResources().getDrawable(R.drawable.xbar_two);
        xbar_three = context.getResources().getDrawable(R.drawable.xbar_three);
        initPain(context);
    }

    public TestRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        xbar_normal = context.getResources().getDrawable(R.drawable.xbar_normal);
        xbar_one = context.getResources().getDrawable(R.drawable.xbar_one);
        xbar_two = context.getResources().getDrawable(R.drawable.xbar_two);
        xbar_three = context.getResources().getDrawable(R.drawable.xbar_three);
        initPain(context);
    }

    public TestRectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        xbar_normal = context.getResources().getDrawable(R.drawable.xbar_normal);
        xbar_one = context.getResources().getDrawable(R.drawable.xbar_one);
        xbar_two = context.getResources().getDrawable(R.drawable.xbar_two);
        xbar_three = context.getResources().getDrawable(R.drawable.xbar_three);
        initPain(context);
    }

    /**
     * Stores the context, sets the default level name, computes the margins and builds the paints.
     * paintOne, paintTop, paintTwo and paintThree share one bold-italic sans-serif typeface.
     */
    private void initPain(Context context) {
        mContext = context;

        levelName = getContext().getString(R.string.vip_text);

        TO_BOTTOM = DeviceUtil.dip2px(mContext, 60);
        TO_LEFT = DeviceUtil.dip2px(mContext, 30);
        TO_TOP = DeviceUtil.dip2px(mContext, 30);
        paintBottom = new Paint();
        paintBottom.setAntiAlias(true);
        paintBottom.setColor(Color.BLACK);
        paintBottom.setStyle(Paint.Style.FILL);
        paintBottom.setStrokeWidth(30);
        paintBottom.setTextSize(DeviceUtil.sp2px(mContext, 16));

        paintOne = new Paint();
        paintOne.setAntiAlias(true);
        paintOne.setColor(Color.parseColor("#D3987B"));
        paintOne.setStyle(Paint.Style.FILL);
        paintOne.setStrokeWidth(40);
        paintOne.setTextSize(DeviceUtil.sp2px(mContext, 16));
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        paintOne.setTypeface(font);

        paintTop = new Paint();
        paintTop.setAntiAlias(true);
        paintTop.setColor(Color.parseColor("#FFA500"));
        paintTop.setStyle(Paint.Style.FILL);
        paintTop.setStrokeWidth(40);
        paintTop.setTextSize(DeviceUtil.sp2px(mContext, 16));
        paintTop.setTypeface(font);

        paintTwo = new Paint();
        paintTwo.setAntiAlias(true);
        paintTwo.setColor(Color.parseColor("#C34733"));
        paintTwo.setStyle(Paint.Style.FILL);
        paintTwo.setStrokeWidth(30);
        paintTwo.setTextSize(DeviceUtil.sp2px(mContext, 16));
        paintTwo.setTypeface(font);

        paintThree = new Paint();
        paintThree.setAntiAlias(true);
        paintThree.setColor(Color.parseColor("#F49302"));
        paintThree.setStyle(Paint.Style.FILL);
        paintThree.setStrokeWidth(30);
        paintThree.setTextSize(DeviceUtil.sp2px(mContext, 16));
        paintThree.setTypeface(font);

        paintYelow = new Paint();
        paintYelow.setAntiAlias(true);
        paintYelow.setColor(Color.YELLOW);
        paintYelow.setStyle(Paint.Style.FILL);
        paintYelow.setStrokeWidth(30);
        paintYelow.setTextSize(DeviceUtil.sp2px(mContext, 16));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(16);
        paint.setTextSize(DeviceUtil.sp2px(mContext, 14));

    }

    /**
     * Levels "1" to "3" swap in bundled icons. If Constants.vipLevelIconMap holds a non-empty URL
     * for the level and no remote icon is cached, a Glide load starts. The load completes later,
     * so this call still returns the bundled icon and a later draw picks up the cached one. The
     * result is always scaled to 20 by 20 dp.
     */
    private Bitmap getVipTop() {
        // The level's bundled icon, replaced below by its remote icon once that has loaded.
        final Bitmap[] temp = {BitmapFactory.decodeResource(getResources(), R.drawable.icon_vip_top)};

        // Any other level string keeps the default icon.
        switch (level) {
            case "1":
                temp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lv_1);
                break;
            case "2":
                temp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lv_2);
                break;
            case "3":
                temp[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lv_3);
                break;
        }


        if (Constants.vipLevelIconMap.containsKey(level)) {
            String icon = Constants.vipLevelIconMap.get(level);
            if (icon != null && !icon.isEmpty() && levelIcon == null) {
                Glide.with(mContext)
                        .asBitmap()
                        .circleCrop()
                        .load(icon)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                levelIcon = resource;
                                invalidate();
                            }
                        });
            }
        }
        // A loaded remote icon takes priority over the bundled one. levelIcon is not keyed by
        // level, which is why setVipTopLevelInfo clears it.
        if (levelIcon != null) {
            temp[0] = levelIcon;
        }

        return setImgSize(temp[0], DeviceUtil.dip2px(mContext, 20), DeviceUtil.dip2px(mContext, 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a setter supplies an avatar, the default head photo is used.
        if (oldBit == null) {
            oldBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_head_photo);
        }
        bitmap = setImgSize(oldBit, DeviceUtil.dip2px(mContext, 40), DeviceUtil.dip2px(mContext, 40));
        vipNum = BitmapFactory.decodeResource(getResources(), R.drawable.icon_vip_num);
        vipTop = getVipTop();

        // The level name starts a third of an icon width right of the icon, with its baseline 4 px
        // above the icon's bottom. The count icon sits half an icon height below the level icon.
        // For example, with a 60 px icon and TO_TOP 90, the name baseline is 146 and the count
        // icon's top is 180.
        canvas.drawBitmap(vipTop, TO_LEFT, TO_TOP, paint);
        canvas.drawText(levelName, TO_LEFT + vipTop.getWidth() + vipTop.getWidth() / 3, TO_TOP + vipTop.getHeight() - 4, paint);
        canvas.drawBitmap(vipNum, TO_LEFT, TO_TOP + vipTop.getHeight() + vipTop.getHeight() / 2, paint);
        canvas.drawText("" + peopleNum, TO_LEFT + vipTop.getWidth() + vipTop.getWidth() / 3, TO_TOP + vipTop.getHeight() - 4 + vipTop.getHeight() / 2 + vipNum.getHeight(), paint);

        //向下偏移 高度的 0.4
        canvas.translate(0, (float) (getMeasuredHeight() * 0.4));

        //获取距离底部 0.6处坐标
        float top = (float) (getMeasuredHeight() * 0.6);

        // After the translate, y 0 is 40% of the way down the view, so top (60% of the height) is
        // the view's bottom edge. With no labels only the header is drawn.
        if (dataType.length <= 0) return;

        //宽度 左右留白后按数据个数平分
        float itemWidth = (getMeasuredWidth() - TO_LEFT * 2) / dataType.length;

        float bar = getFontWidth(paintBottom, dataType[0]) / 4;


        // Each bar spans 0.75 to 1.25 of its slot width from the slot's start, and center is a
        // quarter of the slot width. For example, width 1080, TO_LEFT 90 and 4 labels give slots
        // of 225. Bar 0 then runs from 168.75 to 281.25, and its labels centre at 225.
        float bar_left = itemWidth - itemWidth / 4;
        float bar_right = bar_left + itemWidth / 2;


        //宽度居中
        float center = (bar_right - bar_left) / 2;

        // Labels 1 to 3 take the coloured paints and all others take paintBottom. Every label is
        // centred using its drawing paint's width at the bar centre.
        for (int i = 0; i < dataType.length; i++) {

            // Every label baseline is TO_BOTTOM above the bottom edge.
            if (i == 1) {
                canvas.drawText(dataType[i], i * itemWidth + bar_left + center - getFontWidth(paintOne, dataType[i]) / 2, top - TO_BOTTOM, paintOne);
            } else if (i == 2) {
                canvas.drawText(dataType[i], i * itemWidth + bar_left + center - getFontWidth(paintOne, dataType[i]) / 2, top - TO_BOTTOM, paintTwo);
            } else if (i == 3) {
                canvas.drawText(dataType[i], i * itemWidth + bar_left + center - getFontWidth(paintOne, dataType[i]) / 2, top - TO_BOTTOM, paintThree);
            } else {
                canvas.drawText(dataType[i], i * itemWidth + bar_left + center - getFontWidth(paintBottom, dataType[i]) / 2, top - TO_BOTTOM, paintBottom);
            }
        }


        paintYelow.setColor(Color.parseColor("#5F69F9"));
        paintYelow.setStrokeWidth(3);

        // The baseline line sits one line spacing of a 16sp paint above the label baselines, at
        // top - top1 - TO_BOTTOM.
        float top1 = paintYelow.getFontSpacing();

        //地線
        canvas.drawLine(0 + TO_LEFT, top - top1 - TO_BOTTOM, getMeasuredWidth() - TO_LEFT, top - top1 - TO_BOTTOM, paintYelow);

        // Without price values or bar values, only the labels and the baseline are drawn.
        if (simNum.length <= 0) return;

        if (dataNum.length <= 0) return;

        //准备开始画柱子
        //最大的
        List<Double> listItm = new ArrayList<>();
        for (int i = 0; i < dataNum.length; i++) {
            listItm.add(dataNum[i]);
        }
        // The largest value fills the whole height from y 0 to the baseline, so the scale is the
        // baseline divided by max. A zero max gives an infinite scale, which the rectf.top check
        // below avoids.
        Double max = Collections.max(listItm);

        //计算单位
        float itemHeight = (float) ((top - top1 - TO_BOTTOM) / max);

        //画柱子
        for (int i = 0; i < dataType.length; i++) {

            RectF rectf = new RectF();
            // The 3 px baseline stroke reaches 1.5 px above its centre, so bars end at its top
            // edge.
            rectf.bottom = top - top1 - TO_BOTTOM - 1.5f;
            rectf.left = i * itemWidth + bar_left;
            // Bars hang from y 0 of the translated canvas down to the baseline. With a baseline at
            // 300, a max of 50 and an itemHeight of 6: the value 50 gets top 0 and the value 20
            // gets top 180. If every value is zero, the bars get no height and sit on the
            // baseline.
            rectf.top = max == 0 ? rectf.bottom : (float) (max - dataNum[i]) * itemHeight;

            rectf.right = i * itemWidth + bar_right;

            if (i == 0) {
                // setBounds takes ints, so the float edges are truncated.
                xbar_normal.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                xbar_normal.draw(canvas);
            }
            if (i == 1) {
                xbar_one.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                xbar_one.draw(canvas);
            }
            if (i == 2) {
                xbar_two.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                xbar_two.draw(canvas);
            }
            if (i == 3) {
                xbar_three.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
                xbar_three.draw(canvas);
            }

            //柱子顶部
            float top2 = rectf.top;
            float sim = paint.measureText(top2 + "");

            //中心点
            float textLeft = rectf.left + (rectf.right - rectf.left) / 2;


            paint.setTextAlign(Paint.Align.LEFT);
            // The price label is centred on the bar centre, with its baseline a third of the font
            // height above the bar top.
            canvas.drawText("$" + simNum[i], textLeft - getFontWidth(paint, "$" + simNum[i]) / 2, rectf.top - getFontHeight(paint) / 3, paint);


            //这里判断一下 并绘制头像
            if (level.equals(i + "")) {

                // Reached only for the bar whose index, as a string, equals level, so level "2"
                // marks the third bar.
                float x = textLeft;

                // y1 is the avatar's top: above the bar top by one font height for the price
                // label, plus the avatar height, plus half a font height. y is the avatar centre.
                float y1 = (rectf.top - getFontHeight(paint) - bitmap.getHeight() - getFontHeight(paint) / 2);
                float y = bitmap.getHeight() / 2 + y1;


                paint.setColor(Color.WHITE);

                //画一个圆
                canvas.drawCircle(x, y, DeviceUtil.dip2px(mContext, 22), paint);


                //画箭头
                Path path = new Path();

                // The arrow's base joins circle points 15 degrees either side of the bottom, and
                // its tip is 4dp below the circle. For example, at radius 66 px the half base is
                // about 17.1 and the base is about 63.7 below y.
                float leftX = (float) (DeviceUtil.dip2px(mContext, 22) * Math.sin(Math.PI / 12));
                float bottomY = (float) (DeviceUtil.dip2px(mContext, 22) * Math.cos(Math.PI / 12)) + y;
                path.moveTo(x + leftX, bottomY);
                path.lineTo(x - leftX, bottomY);
                path.lineTo(x, DeviceUtil.dip2px(mContext, 22) + y + DeviceUtil.dip2px(mContext, 4));
                path.close();
                canvas.drawPath(path, paint);

                paint.setColor(Color.BLACK);

                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);

                paintTop.setTextAlign(Paint.Align.LEFT);
                // The current amount is centred on the avatar with its baseline 6dp above the
                // avatar top.
                BigDecimal decimal = new BigDecimal(currenNum);
                String format = ViewUtil.INSTANCE.getFormat().format(decimal);
                canvas.drawText("$ " + format, x - getFontWidth(paintTop, "$ " + format) / 2, y1 - DeviceUtil.dip2px(mContext, 6), paintTop);
            }


        }
    }

    /**
     * 文字宽度
     *
     * @param paint
     * @param str
     * @return float 宽
     */
    public float getFontWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * 文字高度
     *
     * @param paint
     * @return float 高
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this gives the full text height.
        return fm.descent - fm.ascent;
    }


    //公布数据
    //头像
    public void setDataList(int resId) {

        // A zero id stands for no resource and falls back to the default photo.
        if (resId != 0) {
            oldBit = BitmapFactory.decodeResource(getResources(), resId);
        } else {
            oldBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_head_photo);
        }
        postInvalidate();
    }

    public void setDataList(Activity context, String resId) {

        // A URL loads in the background. Until it arrives, postInvalidate redraws with the avatar
        // already stored.
        if (resId != null && !resId.isEmpty()) {

            // The callback stores the bitmap and redraws the view.
            Glide.with(context)
                    .asBitmap()
                    .circleCrop()
                    .load(resId)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            oldBit = resource;
                            invalidate();
                        }
                    });
        } else {
            oldBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_head_photo);
        }
        postInvalidate();

    }

    //底部字
    public void setBottomList(String... args) {
        // Empty input is ignored and keeps the earlier labels. The varargs array is stored by
        // reference, so a caller that passes an array shares it with the view.
        if (args.length <= 0) return;
        dataType = args;
        postInvalidate();
    }

    //底下頭像金額
    public void setNumberList(double... args) {
        if (args.length <= 0) return;
        dataNum = args;
        postInvalidate();
    }


    public void setSimList(double... dataNumt) {

        if (dataNumt.length <= 0) return;
        simNum = dataNumt;

        postInvalidate();

    }

    /**
     * Uses invalidate, which must run on the UI thread. The other setters use postInvalidate,
     * which may be called from any thread.
     */
    public void setCurrenNum(double currenNum) {
        this.currenNum = BigDecimalUtl.round(currenNum,2);
        invalidate();
    }

    /**
     * Unboxing a null Long throws a NullPointerException.
     */
    public void setPeopleNum(Long peopleNum) {
        this.peopleNum = peopleNum;
        this.postInvalidate();
    }

    /**
     * Width and height are scaled separately, so the aspect ratio is not kept. For example, 120x80
     * to 60x60 scales by 0.5 and 0.75. The true flag turns on bitmap filtering.
     */
    public Bitmap setImgSize(Bitmap imgSrc, int newWidth, int newHeight) {
        // 原图的大小
        int width = imgSrc.getWidth();
        int height = imgSrc.getHeight();
        // 计算比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        //矩阵对象
        Matrix matrix = new Matrix();
        //调整宽度和高度
        matrix.postScale(scaleWidth, scaleHeight);

        //创建并返回一个图像
        Bitmap bm = Bitmap.createBitmap(imgSrc, 0, 0, width, height, matrix, true);

        return bm;
    }

    public void setVipTopLevelInfo(String level, String levelName) {
        this.level = level;
        // Clearing levelIcon lets the next getVipTop start a load for the new level's remote icon.
        levelIcon = null;
        this.levelName = String.format(getResources().getString(R.string.v_level_vip), levelName);
        vipTop = getVipTop();
        postInvalidate();
    }
}
