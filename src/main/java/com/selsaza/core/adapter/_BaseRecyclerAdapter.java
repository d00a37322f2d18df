/*
 * Backs a RecyclerView with a list and an optional placeholder row. getItemCount and
 * getItemViewType both ask isEmptyRow, so an empty list with an empty layout reports one row of
 * TYPE_EMPTY. onCreateViewHolder then inflates the empty layout, and onBindViewHolder sends that
 * row to onBindEmptyViewHolder instead of bindViewHolder. For several row layouts, subclasses
 * override __getItemViewType and getLayoutResource together.
 */
package com.selsaza.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selsaza.core.interfaces.IChangeAdapter;
import com.selsaza.core.interfaces.IList;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list. When the list is empty and getEmptyLayoutResource() is not 0,
 * one empty row of that layout is shown.
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> implements IChangeAdapter<T>, IList<T> {

    /**
     * Integer.MIN_VALUE keeps the placeholder type apart from the types that __getItemViewType
     * returns, as long as those never use it.
     */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private int layoutRes;
    private List<T> list;

    public _BaseRecyclerAdapter() {
        // layoutRes is 0 here, so a subclass using this constructor has to override
        // getLayoutResource for its rows to inflate.
        this(0, null);
    }

    public _BaseRecyclerAdapter(int layoutRes) {
        this(layoutRes, null);
    }

    public _BaseRecyclerAdapter(int layoutRes, List<T> data) {
        this.layoutRes = layoutRes;
        // The given list is kept as is, not copied, until _setItemToUpdate replaces it.
        this.list = data != null ? data : new ArrayList<T>();
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    public int getLayoutResource(int viewType) {
        return layoutRes;
    }

    public int getEmptyLayoutResource() {
        return 0;
    }

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    /**
     * View type of a data row.
     */
    public int __getItemViewType(int position) {
        return 0;
    }

    private boolean isEmptyRow() {
        return list.isEmpty() && getEmptyLayoutResource() != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyRow() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return isEmptyRow() ? 1 : list.size();
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        return new _ViewHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        // Checks the holder's type, fixed when the holder was created, so the placeholder row
        // never reaches list.get.
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyViewHolder(holder);
        } else {
            bindViewHolder(holder, position, list.get(position));
        }
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public List<T> getListData() {
        return list;
    }

    @Override
    public void _setItemToUpdate(List<T> data) {
        // A fresh copy replaces the list, so a list handed to the constructor stops being the
        // adapter's data.
        list = new ArrayList<>();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void _addItemToUpdate(List<T> data) {
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T item) {
        // With an empty layout set, adding to an empty list keeps getItemCount at 1 but turns the
        // placeholder into the item. notifyDataSetChanged then redraws every row.
        list.add(item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, T item) {
        list.add(index, item);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(T item) {
        list.remove(item);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(int position) {
        // Removing the last item brings the placeholder back when an empty layout is set.
        list.remove(position);
        notifyDataSetChanged();
    }
}
