/*
 * GridView that can measure itself at the full height of all its rows rather than within the
 * height its parent offers; the flag is read from XML in init and consulted in onMeasure.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.selsaza.core.R;

/**
 * GridView.
 */
public class _GridView extends GridView
{
    /**
     * Stays true for code-created instances, since init returns early on null attrs; inflated
     * instances fall back to false unless lib_isExpand is set.
     */
    private boolean isExpand = true;

    public _GridView(Context context)
    {
        super(context);
        init(context, null);
    }

    public _GridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _GridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs == null)
            return;
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._GridView);
        isExpand = vt.getBoolean(R.styleable._GridView_lib_isExpand, false);
        vt.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpand)
        {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds.
            // Under AT_MOST the grid takes as much height as its rows need, while the width spec
            // passes through unchanged.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
