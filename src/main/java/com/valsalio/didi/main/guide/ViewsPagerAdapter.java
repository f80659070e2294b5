/*
 * Adapts a fixed list of prebuilt views to a ViewPager. Each page's view is added to the container
 * when the pager needs it and removed when the pager drops it, and the view itself serves as that
 * page's key.
 */
package com.valsalio.didi.main.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages made of ready views, one view per page in list order.
 */
public class ViewsPagerAdapter<V extends View> extends PagerAdapter {

    private final List<V> views;

    public ViewsPagerAdapter(List<V> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Comparing by identity works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        V view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
