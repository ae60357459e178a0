/*
 * Backs a ViewPager with page views built beforehand: each position maps to the LinearLayout at
 * that index of the list passed to the constructor. instantiateItem attaches that view to the
 * pager's container and returns the view itself as the page key, and destroyItem detaches it
 * again. Pages are never rebuilt, only moved in and out of the container.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Pages of the profile's product pager, one ready-made view per product entry.
 */
public class ProductPagerAdapter extends PagerAdapter {

    private Context context;
    private List<LinearLayout> pageViews;

    public ProductPagerAdapter(Context context, List<LinearLayout> pageViews) {
        this.context = context;
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager shows nothing instead of failing.
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = pageViews.get(position);
        // A page may still hang on the pager from an earlier adapter.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        // The page is detached first because Android refuses to add a view that already has a
        // parent.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pageViews, so scrolling back re-adds the same instance.
        container.removeView((View) object);
    }
}
