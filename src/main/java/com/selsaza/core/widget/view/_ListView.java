/*
 * ListView that can lay out every item at full height instead of scrolling within its parent's
 * bounds; init reads the flag from XML and onMeasure applies it.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selsaza.core.R;

/**
 * ListView.
 *
 */
public class _ListView extends ListView
{
    /**
     * Code-created instances keep true because init returns on null attrs; inflated ones get false
     * unless lib_isExpand says otherwise.
     */
    private boolean isExpand = true;

    public _ListView(Context context)
    {
        super(context);
        init(context, null);
    }

    public _ListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _ListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs == null)
            return;
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._ListView);
        isExpand = vt.getBoolean(R.styleable._ListView_lib_isExpand, false);
        vt.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpand)
        {
            // Integer.MAX_VALUE >> 2 fills the 30-bit size field of a MeasureSpec, and AT_MOST
            // lets the list grow to the total height of its items. Width measuring is left as the
            // parent asked.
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
