/*
 * A composite view, inflated from a layout, that shows a maximum amount and count and, when they
 * are positive, the current amount and count. It also grows a bottom image in proportion to the
 * current count. updateView sets the maximum labels first and then returns early when either money
 * string is empty or the current count exceeds the maximum. Otherwise it sets the image height and
 * animates the change with a 500 ms auto transition on the change container.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.valsalio.didi.R;

public class RocketView extends LinearLayout {

    private LinearLayout llChange;
    private LinearLayout mLlBottom;
    private ImageView mIvRocket;
    private ImageView mIvRocketBottom;
    private LinearLayout mLlBg;
    private TextView mTvNumMost;
    private TextView mTvAmountAll;
    private TextView mTvAmountNow;
    private TextView mTvNumNow;

    public RocketView(Context context) {
        this(context, null);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RockStyle);
        ta.getInt(0, 0);
        ta.getInt(1, 0);
        ta.getInt(2, 0);
        ta.getInt(3, 0);
        ta.recycle();

        //加载视图布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.rocket, this, true);

        mTvAmountAll = (TextView) rootView.findViewById(R.id.tv_amount_all);
        mTvNumMost = (TextView) rootView.findViewById(R.id.tv_num_most);

        mLlBg = (LinearLayout) rootView.findViewById(R.id.ll_bg);

        mIvRocket = (ImageView) rootView.findViewById(R.id.iv_rocket);
        mIvRocketBottom = (ImageView) rootView.findViewById(R.id.iv_rocket_bottom);

        mLlBottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        llChange = (LinearLayout) rootView.findViewById(R.id.ll_change);
        mTvAmountNow = (TextView) rootView.findViewById(R.id.tv_amount_now);
        mTvNumNow = (TextView) rootView.findViewById(R.id.tv_num_now);
    }

    //nowNumber：已经的客留数
    //nowMoney:已经投资的总额
    //mostMoney：总投资
    //mostNumber：最多客留数
    public void updateView(int nowNumber, String nowMoney, String mostMoney, int mostNumber) {
        mTvAmountAll.setText(mostMoney);
        mTvNumMost.setText("" + mostNumber);

        if (TextUtils.isEmpty(mostMoney)) return;
        if (TextUtils.isEmpty(nowMoney)) return;
        if (nowNumber > mostNumber) return;
        // A non-numeric nowMoney makes parseDouble throw. The bottom row is only ever made visible
        // here and never hidden, so once shown it stays shown on later calls.
        if (nowNumber > 0 && Double.parseDouble(nowMoney) > 0) {
            //显示当前人数与投资金额
            mLlBottom.setVisibility(View.VISIBLE);
            mTvAmountNow.setText(nowMoney);
            mTvNumNow.setText("" + nowNumber);
        }

        // With a measured height of 400 and mostNumber 8, each unit is 50 px, so nowNumber 3 gives
        // a height of 150. Before the first layout, the measured height is 0 and the image gets
        // height 0.
        Double d = (double) mLlBg.getMeasuredHeight() / mostNumber;
        // A mostNumber of 0 yields NaN or infinity here, which ends the update without resizing.
        if (d.isNaN() || d.isInfinite()) return;
        float movePosition = (float) (nowNumber * d);
        ViewGroup.LayoutParams params = mIvRocketBottom.getLayoutParams();
        params.height = (int) movePosition;
        mIvRocketBottom.setLayoutParams(params);
        beginDelayedTransition(llChange);
    }

    private void beginDelayedTransition(ViewGroup viewGroup) {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(500);
        TransitionManager.beginDelayedTransition(viewGroup, transition);
    }
}
