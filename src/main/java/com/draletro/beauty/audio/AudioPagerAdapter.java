/*
 * Serves a caller-supplied list of RecyclerView pages to a ViewPager. setPageViews stores the list
 * and caches its size. instantiateItem and destroyItem add and remove those same view objects from
 * the container, and the view itself is returned as the page key.
 */
package com.draletro.beauty.audio;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 选择音乐界面的PagerAdapter
 */

public class AudioPagerAdapter extends PagerAdapter {

    /** 存有页面的容器 */
    private List<RecyclerView> pageViews;
    /** 页面总数 */
    int pageCount;

    /**
     * 设置页面
     * @param views 页面
     */
    public void setPageViews(List<RecyclerView> views) {
        pageViews = views;
        // The count is cached, so later size changes to the list go unseen until setPageViews is
        // called again.
        pageCount = views.size();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,Object object) {
        // Removes the stored view at this position, which must be the one instantiateItem added
        // for it.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works only because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }
}
