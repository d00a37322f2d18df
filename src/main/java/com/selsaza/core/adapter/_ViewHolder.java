/*
 * Caches findViewById results per holder in a SparseArray, so repeated binds of a recycled row
 * search the view tree once per id.
 */
package com.selsaza.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView holder that caches the views found by id.
 */
public class _ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public _ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // A missing id stores null, so it is searched again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public View getRootView() {
        return itemView;
    }
}
