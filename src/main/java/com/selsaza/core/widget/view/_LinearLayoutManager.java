/*
 * Linear layout manager matching the support LinearLayoutManager, except that an
 * IndexOutOfBoundsException from a layout pass is caught; the constructors only forward to the
 * superclass.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.selsaza.core.debug.LogUtil;

/**
 * LinearLayoutManager.
 *
 */
public class _LinearLayoutManager extends LinearLayoutManager
{
    public _LinearLayoutManager(Context context)
    {
        super(context);
    }

    public _LinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public _LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Swallowing the exception ends the pass early with the children as it left them; it is
        // logged only under LogUtil.DEBUG.
        try
        {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e)
        {
            if (LogUtil.DEBUG)
                LogUtil.w(e);
        }
    }

}
