/*
 * Shows each positive reward amount as a round floating label at one of five fixed positions, and
 * lets a caller animate a collected label away. setWaters stops and removes the old drops, then
 * builds one TextView per usable reward and tags it with a slot number and its endless float
 * animator. onLayout reads the slot tag to centre each drop at a fractional position. stopFloating
 * reads the animator tag, so setWaters, removeWater and detaching from the window can cancel the
 * float. A tap is passed to the one listener together with the reward the drop came from.
 */
package com.valsalio.didi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.RewardBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Rewards waiting to be collected, drawn as floating drops. setWaters places one drop per reward
 * with a non-zero amount; tapping a drop hands it and its reward to OnWaterClickListener, and
 * removeWater lets a collected drop rise and fade. BTC amounts are shown in satoshis.
 */
public class WaterView extends FrameLayout {

    /**
     * Satoshis in one bitcoin.
     */
    public static final BigDecimal HUNDRED_MILLION = new BigDecimal("100000000");

    /**
     * Drop centres as fractions of the view's width and height, used in turn.
     */
    private static final float[][] SLOTS = {
            {0.14f, 0.55f}, {0.32f, 0.25f}, {0.5f, 0.6f}, {0.68f, 0.25f}, {0.86f, 0.55f}};

    /**
     * Receives the tapped drop view, which can be passed back to removeWater, and the reward it
     * was built from.
     */
    public interface OnWaterClickListener {
        void onWaterClick(View water, RewardBean bean);
    }

    /**
     * May be null, in which case taps do nothing; it is read at tap time, so a listener set after
     * setWaters still receives the clicks.
     */
    private OnWaterClickListener listener;
    /**
     * Diameter in pixels, 56dp at the screen density; it also sets the float range in
     * startFloating.
     */
    private final int dropSize;

    public WaterView(Context context) {
        this(context, null);
    }

    public WaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dropSize = (int) (56 * getResources().getDisplayMetrics().density);
    }

    public void setOnWaterClickListener(OnWaterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all drops. Rewards whose amount is empty, zero or not a number get no drop.
     */
    public void setWaters(List<RewardBean> rewards) {
        // Animators are cancelled before the views go, because an infinitely repeating
        // ObjectAnimator keeps running after its target is removed.
        for (int i = 0; i < getChildCount(); i++) {
            stopFloating(getChildAt(i));
        }
        removeAllViews();
        if (rewards == null) {
            return;
        }
        // Counts only the drops actually shown, so a skipped reward leaves no gap among the
        // positions.
        int slot = 0;
        for (RewardBean bean : rewards) {
            BigDecimal amount = parse(bean.getAmount());
            if (amount == null || amount.signum() <= 0) {
                continue;
            }
            TextView drop = makeDrop(amountText(bean, amount));
            // The stored slot is the value before the increment, so the first drop gets slot 0.
            drop.setTag(R.id.views_water_slot, slot++);
            // The lambda captures this loop's bean, so each drop reports its own reward.
            drop.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onWaterClick(v, bean);
                }
            });
            addView(drop, new LayoutParams(dropSize, dropSize));
            // slot has already been incremented here, so the seed is one more than the stored
            // slot; it only varies the float duration.
            startFloating(drop, slot);
        }
    }

    /**
     * Lets a collected drop rise and fade out, then takes it away.
     */
    public void removeWater(View water) {
        // Null, and views that are not children of this view, are ignored, so a drop already taken
        // away is not animated again.
        if (water == null || water.getParent() != this) {
            return;
        }
        stopFloating(water);
        // Made unclickable at once, so it cannot be tapped again while it fades.
        water.setClickable(false);
        water.animate()
                .translationY(-getHeight() / 2f)
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal waits for the end of the 600 ms rise, so the drop stays visible
                        // while it moves.
                        removeView(water);
                    }
                })
                .start();
    }

    private static BigDecimal parse(String amount) {
        // Null or empty text gives null, which setWaters treats as no drop.
        if (TextUtils.isEmpty(amount)) {
            return null;
        }
        try {
            return new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String amountText(RewardBean bean, BigDecimal amount) {
        String currency = bean.getCurrency();
        if (TextUtils.isEmpty(currency) || "BTC".equals(currency)) {
            // e.g. "0.00001001" BTC shows as "1001" satoshis
            return amount.multiply(HUNDRED_MILLION).setScale(0, RoundingMode.DOWN).toPlainString()
                    + "\n" + getContext().getString(R.string.satoshis);
        }
        // Other currencies show the amount with trailing zeros stripped, e.g. 1.500 as 1.5, with
        // the currency code on the second line.
        return amount.stripTrailingZeros().toPlainString() + "\n" + currency;
    }

    private TextView makeDrop(String text) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColors(new int[]{0xFF8FB8FF, 0xFF2F6BDE});
        TextView drop = new TextView(getContext());
        drop.setBackground(circle);
        drop.setGravity(Gravity.CENTER);
        drop.setTextColor(Color.WHITE);
        drop.setTextSize(11);
        drop.setMaxLines(2);
        drop.setText(text);
        return drop;
    }

    private void startFloating(View drop, int seed) {
        // The drop moves an eighth of its size above and below its place, 7dp for a 56dp drop.
        float range = dropSize / 8f;
        ObjectAnimator floating = ObjectAnimator.ofFloat(drop, View.TRANSLATION_Y, -range, range);
        // Seeds 1, 2 and 3 give 1800, 2100 and 1500 ms, so neighbouring drops drift out of step.
        floating.setDuration(1500 + (seed % 3) * 300L);
        floating.setRepeatCount(ValueAnimator.INFINITE);
        floating.setRepeatMode(ValueAnimator.REVERSE);
        floating.start();
        drop.setTag(R.id.views_water_animator, floating);
    }

    private static void stopFloating(View drop) {
        Object animator = drop.getTag(R.id.views_water_animator);
        if (animator instanceof Animator) {
            ((Animator) animator).cancel();
        }
        drop.setTag(R.id.views_water_animator, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag(R.id.views_water_slot);
            // A child without a slot tag falls back to its child index.
            int slot = tag instanceof Integer ? (Integer) tag : i;
            float[] at = SLOTS[slot % SLOTS.length];
            // Drops beyond the fifth reuse the slots a little lower down.
            float shift = (slot / SLOTS.length) * 0.15f;
            // E.g. a 400 x 300 view and slot 7: SLOTS[2] with a shift of 0.15 puts the centre at
            // (200, 225); the vertical fraction is capped at 0.9.
            int cx = (int) (width * at[0]);
            int cy = (int) (height * Math.min(0.9f, at[1] + shift));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Clamps the drop inside the view; when a drop is larger than the view, max with 0
            // pins it to the left or top edge.
            int l = Math.max(0, Math.min(width - w, cx - w / 2));
            int t = Math.max(0, Math.min(height - h, cy - h / 2));
            child.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every float animator when the view leaves the window, so none keeps running.
        for (int i = 0; i < getChildCount(); i++) {
            stopFloating(getChildAt(i));
        }
        super.onDetachedFromWindow();
    }
}
