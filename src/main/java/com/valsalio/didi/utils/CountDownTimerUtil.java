/*
 * Drives a resend-code button through a one-second countdown. While counting, the button is
 * disabled and its label shows the seconds left; when time runs out, the button is restored. The
 * timer outlives the button: attach a button when the activity is created and detach it when it is
 * destroyed. The state in mCount and mAlreadyStart lets a newly attached button pick up a
 * countdown that is still running. Each button update checks for a detached button, so ticks that
 * arrive while none is attached are dropped.
 */
package com.valsalio.didi.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownTimerUtil extends CountDownTimer {

    private int mCount;

    private Button mIndicator;

    private String mCountDownFormatString = "发送验证码（%s）";
    private String mCountDownFinishString = "发送验证码";

    private int mEnableDrawable;
    private int mUnableDrawable;
    private int mSecond;

    private boolean mAlreadyStart = false;

    public int getmCount() {
        return mCount;
    }

    public CountDownTimerUtil(int second, String countdownformat, String countdownfinish, int enabledrawable, int disableDrawable) {
        // A zero or negative second falls back to 60, giving a 60,000 ms countdown that ticks
        // every 1,000 ms.
        super((second <= 0 ? 60 : second) * 1000, 1000);
        mSecond = second;
        mCount = second;
        mCountDownFormatString = countdownformat;
        mCountDownFinishString = countdownfinish;
        mEnableDrawable = enabledrawable;
        mUnableDrawable = disableDrawable;

    }

    public void autoHandleWhenActivityCreate(Button indicator) {
        mIndicator = indicator;
        // Running means the timer was started at least once and mCount is still positive; onFinish
        // zeroes mCount, so a finished timer lands in the else branch.
        if (mCount > 0 && mAlreadyStart) {
            mIndicator.setEnabled(false);
            mIndicator.setBackgroundResource(mUnableDrawable);
            mIndicator.setText(String.format(mCountDownFormatString, mCount));
        } else {
            mIndicator.setEnabled(true);
            mIndicator.setText(mCountDownFinishString);
            mIndicator.setBackgroundResource(mEnableDrawable);
        }
    }


    public void autoHandleWhenActivityDestroy() {
        mIndicator = null;
    }


    public void autoHandleRequestStartTimer() {
        // 未在倒计时中才重新开始
        if (!(mCount > 0 && mAlreadyStart)) {
            mAlreadyStart = true;
            // Repeats the constructor's fallback so that mCount matches the real duration, e.g.
            // second 0 gives 60.
            mCount = mSecond <= 0 ? 60 : mSecond;
            if (mIndicator != null) {
                unableIndicator(mCount);
            }
            start();
        }
    }


    @Override
    public void onTick(long millisUntilFinished) {
        mCount -= 1;
        // The label uses the remaining whole seconds, not mCount; 59,400 ms left shows 59.
        unableIndicator((int) (millisUntilFinished / 1000));
    }


    @Override
    public void onFinish() {
        mCount = 0;
        enableIndicator();
    }


    private void unableIndicator(int count) {
        if (mIndicator != null) {
            mIndicator.setEnabled(false);
            mIndicator.setBackgroundResource(mUnableDrawable);
            mIndicator.setText(String.format(mCountDownFormatString, count));
        }
    }


    private void enableIndicator() {
        if (mIndicator != null) {
            mIndicator.setEnabled(true);
            mIndicator.setText(mCountDownFinishString);
            mIndicator.setBackgroundResource(mEnableDrawable);
        }
    }

}
