/*
 * Pages a fixed list of layout resource ids. instantiateItem inflates the page, adds it to the
 * container and returns the view itself as the page key. For that reason isViewFromObject is an
 * identity check and destroyItem removes that same view. A page is inflated again each time the
 * pager instantiates it.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter for the pager in the Subscription Benefits Fragment
 */
public class SubscriptionBenefitsPagerAdapter extends PagerAdapter {

    private ArrayList<Integer> arrPages;
    private Activity context;

    public SubscriptionBenefitsPagerAdapter(Activity context, ArrayList<Integer> arrPages) {
        this.context = context;
        this.arrPages = arrPages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return arrPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each element is a layout resource id, not a view.
        int resId = arrPages.get(position);
        // Inflated without attaching to the container, then added explicitly so the view can be
        // returned as the key.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(resId, container, false);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself.
        return view == object;
    }

}
