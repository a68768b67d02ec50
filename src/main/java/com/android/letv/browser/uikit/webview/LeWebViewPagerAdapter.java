/*
 * Keeps an ordered list of page views for a ViewPager, each view serving as its own page key.
 * Callers append or remove entries and then call notifyDataSetChanged; out-of-range lookups and
 * removals log an error and return null instead of throwing.
 */
package com.android.letv.browser.uikit.webview;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LeWebViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged rebuild every attached page, so appended
        // or removed views are picked up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        assert position>=0&&position<views.size();

        // The stored view itself is added and returned as the page key, which isViewFromObject
        // matches by identity.
        container.addView(views.get(position));

        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public View getViewAt(int position) {
        if (position >= 0 && position < views.size()) {
            return views.get(position);
        } else {
            Log.e("LeWebViewPagerAdapter", "Invalid position:" + position + " mViews size:" + views.size());
            return null;
        }
    }

    public void addView(View view) {
        views.add(view);
    }

    public View removeViewAt(int position) {
        if (position >= 0 && position < views.size()) {
            return views.remove(position);
        } else {
            Log.e("LeWebViewPagerAdapter", "Invalid position:" + position + " mViews size:" + views.size());
            return null;
        }
    }

}
