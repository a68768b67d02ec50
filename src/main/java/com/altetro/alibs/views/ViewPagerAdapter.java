/*
 * Feeds a fixed list of prebuilt views to a ViewPager. Each page's view is added to the pager when
 * the page is instantiated and removed when it is destroyed, and the view itself serves as the
 * page key.
 */
package com.altetro.alibs.views;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 管理viewpager的view的创建与回收
 */
public class ViewPagerAdapter extends PagerAdapter {

    // 界面列表
    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // With no view list given, the pager has zero pages.
        if (views != null) {
            return views.size();
        }

        return 0;
    }

    // 这个方法用来实例化页卡
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);

        // Returning the view as the key is what lets isViewFromObject match pages by identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }
}
