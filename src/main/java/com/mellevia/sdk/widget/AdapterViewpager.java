/*
 * Serves the given views as pager pages. Each page key is the View itself: it is added to the
 * container when the pager asks for that position and removed when the pager drops it. The list
 * keeps every view, so a page can be added again later.
 */
package com.mellevia.sdk.widget;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.List;

/**
 * A pager over a fixed list of page views.
 */
public class AdapterViewpager extends PagerAdapter {

    private List<View> views;

    public AdapterViewpager(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
