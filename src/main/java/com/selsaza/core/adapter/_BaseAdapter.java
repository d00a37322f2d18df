/*
 * Backs a ListView or GridView with an in-memory list. getView inflates layoutRes only when no
 * recycled view is offered, keeps a ViewHolder in the view's tag, and passes each row to the
 * subclass's bindViewHolder. The update methods replace or extend the list, then call
 * notifyDataSetChanged so the list view redraws.
 */
package com.selsaza.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsaza.core.interfaces.IChangeAdapter;
import com.selsaza.core.interfaces.IList;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListView and GridView over a list, one layout per row.
 */
public abstract class _BaseAdapter<T> extends BaseAdapter implements IChangeAdapter<T>, IList<T> {

    private final int layoutRes;
    private List<T> list = new ArrayList<>();

    public _BaseAdapter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public abstract void bindViewHolder(ViewHolder holder, int position, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            holder = new ViewHolder(convertView);
            // The tag carries the holder to later calls that receive this view back as
            // convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position, list.get(position));
        return convertView;
    }

    @Override
    public List<T> getListData() {
        return list;
    }

    @Override
    public void _setItemToUpdate(List<T> data) {
        // A fresh list is made, so any list passed in earlier or obtained from getListData no
        // longer drives what is shown.
        list = new ArrayList<>();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void _addItemToUpdate(List<T> data) {
        // Appends to the current list; a null argument only triggers a redraw.
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    /** The same view cache as the pager's holder. */
    public static class ViewHolder extends _BasePagerAdapter._ViewsHolder {

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
