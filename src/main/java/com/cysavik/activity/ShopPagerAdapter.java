/*
 * Pages ShopActivity's banner over a list of ready-made views: each page's key object is the view
 * itself, added to the pager's container when shown and removed when dropped.
 */
package com.cysavik.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ShopActivity's banner: one page a view (a cover of the top goods).
 */
class ShopPagerAdapter extends PagerAdapter {
    private final List<View> pages;

    ShopPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity test is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before this position is
        // instantiated again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
