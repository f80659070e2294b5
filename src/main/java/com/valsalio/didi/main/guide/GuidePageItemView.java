/*
 * A single guide page that inflates its own layout into itself and keeps references to its button,
 * two images and two text views. setResource fills these for one page. The button is exposed so
 * the caller can show or hide it and attach a click handler.
 */
package com.valsalio.didi.main.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsalio.didi.R;

/**
 * 导航页ItemView
 */
public class GuidePageItemView extends LinearLayout {
    private ImageButton mGuideButton;
    private ImageView ivGuideTop;
    private ImageView ivGuideDot;
    private TextView tvGuide1;
    private TextView tvGuide2;

    public GuidePageItemView(Context context) {
        this(context, null);
    }

    public GuidePageItemView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    /**
     * All constructors end here, so the layout is inflated however the view is created.
     */
    public GuidePageItemView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        initAttribute(context, paramAttributeSet);
    }

    private void initAttribute(Context paramContext, AttributeSet paramAttributeSet) {
        inflate(paramContext, R.layout.layout_guide_pade, this);
        this.mGuideButton = findViewById(R.id.guide_page_button);
        this.ivGuideTop = findViewById(R.id.iv_guide_top);
        this.ivGuideDot = findViewById(R.id.iv_guide_dot);
        this.tvGuide1 = findViewById(R.id.tv_guide_1);
        this.tvGuide2 = findViewById(R.id.tv_guide_2);
    }

    /**
     * image becomes the whole view's background, top and dot are drawable resource ids, and the
     * texts are shown as given.
     */
    public void setResource(int image, int top, int dot, String text1, String text2) {
        setBackgroundResource(image);
        ivGuideTop.setImageResource(top);
        ivGuideDot.setImageResource(dot);
        tvGuide1.setText(text1);
        tvGuide2.setText(text2);
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared through this method.
     */
    public void setGuidePageButtonListener(OnClickListener paramOnClickListener) {
        if ((mGuideButton != null) && (paramOnClickListener != null)) {
            mGuideButton.setOnClickListener(paramOnClickListener);
        }
    }

    /**
     * Returns null if the inflated layout has no guide_page_button.
     */
    public ImageButton getGuideButton() {
        return mGuideButton;
    }
}
