/*
 * Stand-in for previewlibrary (com.previewlibrary): GPreviewActivity shows the images that
 * GPreviewBuilder hands it, one page each on black, loaded by the loader given to
 * ZoomMediaLoader.init, with a dot or "n/total" indicator when there are several. A tap closes
 * it. Its views are built in code.
 */
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GPreviewActivity extends Activity {

    private ArrayList<IThumbViewInfo> images;
    private LinearLayout dots;
    private TextView number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getBooleanExtra(GPreviewBuilder.EXTRA_FULLSCREEN, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        int index = Math.max(0, Math.min(getIntent().getIntExtra(GPreviewBuilder.EXTRA_INDEX, 0),
                Math.max(images.size() - 1, 0)));
        boolean numberType = GPreviewBuilder.IndicatorType.Number.name()
                .equals(getIntent().getStringExtra(GPreviewBuilder.EXTRA_TYPE));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int margin = dp(24);
        if (images.size() > 1) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = margin;
            if (numberType) {
                number = new TextView(this);
                number.setTextColor(Color.WHITE);
                number.setTextSize(16);
                root.addView(number, lp);
            } else {
                dots = new LinearLayout(this);
                dots.setOrientation(LinearLayout.HORIZONTAL);
                int size = dp(7);
                for (int i = 0; i < images.size(); i++) {
                    View dot = new View(this);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    dot.setBackground(shape);
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
                    dotParams.leftMargin = size / 2;
                    dotParams.rightMargin = size / 2;
                    dots.addView(dot, dotParams);
                }
                root.addView(dots, lp);
            }
        }
        setContentView(root);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index, false);
        showIndicator(index);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showIndicator(int position) {
        if (number != null) {
            number.setText((position + 1) + "/" + images.size());
        }
        if (dots != null) {
            for (int i = 0; i < dots.getChildCount(); i++) {
                GradientDrawable shape = (GradientDrawable) dots.getChildAt(i).getBackground();
                shape.setColor(i == position ? Color.WHITE : Color.GRAY);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a plain fit-center ImageView with no pinch zoom, unlike the library,
            // whose preview pages can be zoomed.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            IThumbViewInfo info = images.get(position);
            String url = info == null ? null : info.getUrl();
            if (url != null) {
                ZoomMediaLoader.getInstance().getLoader().displayImage(GPreviewActivity.this, url, image);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
