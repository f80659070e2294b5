/*
 * Draws a row of bordered cells over the EditText, one per expected character, and fills the first
 * cells with either the typed characters or filled dots. onTextChanged stores the current text and
 * its length, requests a redraw, and notifies the registered listener when the length equals the
 * cell count. onDraw recomputes cell sizes from the current view size on every pass.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.valsalio.didi.R;

public class PwdEditText extends AppCompatEditText { //自定义的密码输入框

    private int pwdSpacing = 5; //密码框之间的空隙
    private float pwdSize = 10; //密码字符大小
    private int pwdLength = 6; //密码个数
    private float borderRadius = 0;//边框圆角

    private Context mContext;
    private Paint mPwdPaint; //画笔(内部的圆)

    private Paint mRectPaint; //矩形框画笔
    private Paint mRectPaintFill; //矩形内部画笔
    private Paint mPwdPaintText; //画笔(内部的数字)

    private int mWidth;  //View自身宽度
    private int mHeight; //View自身高度

    private int mInputLength; //已输入长度
    private RectF mRect;
    private OnInputFinishListener mOnInputFinishListener;

    private boolean isPassword = false; //是否以圆点显示
    private String text;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The integer arguments below are positions in the PwdEditText styleable array, so
        // changing the order of that declaration changes which attribute each call reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwdEditText);
        isPassword = ta.getBoolean(7, false);
        pwdLength = ta.getInteger(5, 6);
        // The EditText's own text size drives both the drawn characters and the dot radius, which
        // is half of it.
        pwdSize = this.getTextSize();
        int pwdColor = ta.getColor(4, ContextCompat.getColor(context, R.color.btn_login_gray));
        int pwdRectColor = ta.getColor(0, ContextCompat.getColor(context, R.color.btn_login_gray));
        int pwdRectFillColor = ta.getColor(6, ContextCompat.getColor(context, R.color.transparent));
        float pwdRectSize = ta.getDimensionPixelSize(2, 1);
        borderRadius = ta.getDimensionPixelSize(1, 0);
        pwdSpacing = ta.getDimensionPixelSize(3, 0);
        ta.recycle();

        mPwdPaint = new Paint();
        mPwdPaint.setColor(pwdColor);
        mPwdPaint.setStyle(Paint.Style.FILL);
        mPwdPaint.setAntiAlias(true);
        mPwdPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPwdPaintText.setColor(pwdColor);
        mPwdPaintText.setTextSize(pwdSize);

        mRectPaint = new Paint();
        mRectPaint.setStrokeWidth(pwdRectSize);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(pwdRectColor);
        mRectPaint.setAntiAlias(true);

        mRectPaintFill = new Paint();
        mRectPaintFill.setStyle(Paint.Style.FILL);
        mRectPaintFill.setColor(pwdRectFillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mWidth = getWidth();
        mHeight = getHeight();

        // Spacing is taken out first and the rest is shared equally; for width 600, spacing 12 and
        // 6 cells, (600 - 60) / 6 = 90, and integer division drops any remainder at the right
        // edge.
        int pwdWidth = (mWidth - pwdSpacing * (pwdLength - 1)) / pwdLength;
        int pwdHeight = mHeight;

        for (int i = 0; i < pwdLength; i++) {
            // With 90 px cells and 12 px spacing, cell i=2 spans 204 to 294. The top and bottom
            // are inset 2 px from the view edges, and the fill is drawn before the stroke so the
            // border stays on top.
            mRect = new RectF(i * (pwdWidth + pwdSpacing), 2, i * (pwdWidth + pwdSpacing) + pwdWidth, pwdHeight - 2);
            canvas.drawRoundRect(mRect, borderRadius, borderRadius, mRectPaintFill);
            canvas.drawRoundRect(mRect, borderRadius, borderRadius, mRectPaint);//绘制圆角矩形
        }

        for (int j = 0; j < mInputLength; j++) {
            if (!isPassword) {
                // split("") 可能在开头多出一个空串，需要跳过
                String[] split = text.split("");
                // For "123" with mInputLength 3, a three-element result is read at j and a
                // four-element result at j + 1.
                String item = split[split.length == mInputLength ? j : (j + 1)];
                // The x position is the cell centre moved left by a third of the text size, and
                // the baseline is mid-height moved down by a quarter. For example, a 90 px cell
                // with size 30 puts j=0 at x = 45 - 10 = 35.
                canvas.drawText(item, j * (pwdWidth + pwdSpacing) + pwdWidth / 2 - pwdSize / 3, pwdHeight / 2 + pwdSize / 4, mPwdPaintText);
            } else {
                canvas.drawCircle(j * (pwdWidth + pwdSpacing) + pwdWidth / 2, pwdHeight / 2, pwdSize / 2, mPwdPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mInputLength = text.toString().length();
        this.text=text.toString();
        invalidate();//重新绘制
        // The check runs on every change, so deleting the last character and typing it again fires
        // the listener again.
        if (mInputLength == pwdLength && mOnInputFinishListener != null) { //输入密码完毕
            String pwdText = text.toString();
            mOnInputFinishListener.onInputFinish(pwdText);
        }
    }

    //设置接口
    public interface OnInputFinishListener {
        void onInputFinish(String pwd);
    }

    //设置监听的setter方法
    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        // Passing null stops notifications.
        mOnInputFinishListener = onInputFinishListener;
    }
}
