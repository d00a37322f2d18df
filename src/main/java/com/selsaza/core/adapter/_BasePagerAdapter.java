/*
 * Backs a ViewPager with a list. instantiateItem inflates a fresh page, binds it through the
 * subclass with a new _ViewsHolder, and returns the view itself as the page key. isViewFromObject
 * and destroyItem rely on that identity.
 */
package com.selsaza.core.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over a list, one page of the given layout per item.
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {

    private final int layoutRes;
    private final List<T> list;

    public _BasePagerAdapter(int layoutRes, List<T> data) {
        this.layoutRes = layoutRes;
        // The given list is kept as is, not copied; null becomes an empty list, giving zero pages.
        this.list = data != null ? data : new ArrayList<T>();
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        // Pages are not recycled: a page that scrolls back into range is inflated and bound again.
        bindViewHolder(new _ViewsHolder(view), position, list.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static class _ViewsHolder {

        private final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public _ViewsHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A lookup for a missing id stores null, which reads as a miss, so the search repeats
            // on every later call.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public View getRootView() {
            return rootView;
        }
    }
}
