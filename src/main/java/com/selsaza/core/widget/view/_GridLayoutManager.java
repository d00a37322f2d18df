/*
 * Grid layout manager that behaves like the support GridLayoutManager, except that an
 * IndexOutOfBoundsException thrown during a layout pass is caught instead of propagating; the
 * constructors only forward to the superclass.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.selsaza.core.debug.LogUtil;

/**
 * Gridlayoutmanager.
 *
 */
public class _GridLayoutManager extends GridLayoutManager
{

    public _GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public _GridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public _GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // The exception is swallowed, leaving the children as the interrupted pass left them; it
        // is logged only when LogUtil.DEBUG is set.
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
