/*
 * A title bar built from an inflated layout with a back button, a title, right-side text and a
 * right-side image. setTitle stores the Activity that a back click finishes and shows or hides
 * each part. Clicks go through onClick, which finishes that Activity or calls the right-text
 * listener. The right text gets its click handler only from setOnTvRightClickListener, and back
 * clicks rely on setTitle having run first.
 */
package com.valsalio.didi.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsalio.didi.R;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    public ImageButton imgBtnBack;
    private TextView tvTitle;
    public TextView tvRight;
    public ImageView ivRight;
    private Activity activity;
    private OnTvRightClickListener tvRightClickListener;

    public interface OnTvRightClickListener {
        void onTvRightClick();
    }

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        // Passing this as the root attaches the layout's children directly to this RelativeLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        imgBtnBack = (ImageButton) rootView.findViewById(R.id.img_btn_back);
        tvTitle = (TextView) rootView.findViewById(com.icctoro.xasq.R.id.tv_title);
        tvRight = (TextView) rootView.findViewById(R.id.tv_right);
        ivRight = (ImageView) rootView.findViewById(R.id.iv_right);
        imgBtnBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    public void setTitle(Activity context, boolean isBack, CharSequence title, CharSequence right) {
        activity = context;
        imgBtnBack.setVisibility(isBack ? View.VISIBLE : View.GONE);
        // A null title or right text is hidden. A later non-null call only sets the text and does
        // not make a hidden view visible again.
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (right == null) {
            tvRight.setVisibility(View.GONE);
        } else {
            tvRight.setText(right);
        }
    }

    /**
     * Leading and trailing whitespace is trimmed from the returned title.
     */
    public String getTitle() {
        return tvTitle.getText().toString().trim();
    }


    public void setTvRight(CharSequence right) {
        // Unlike setTitle, this always makes the right text visible.
        tvRight.setText(right);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void setImgBtnBack(int resId) {
        imgBtnBack.setImageResource(resId);
    }

    public void setTvTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * 右上角文字的点击处理
     */
    public void setOnTvRightClickListener(OnTvRightClickListener listener) {
        this.tvRightClickListener = listener;
        // The click handler is registered here rather than in initView, so right-text clicks reach
        // onClick only after this method has been called.
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_btn_back) {
            // activity is null until setTitle has been called.
            activity.finish();
        } else if (id == R.id.tv_right) {
            tvRightClickListener.onTvRightClick();
        }
    }
}
