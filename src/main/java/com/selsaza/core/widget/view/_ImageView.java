/*
 * ImageView whose every constructor, including the code-only one with null attrs, hands the view
 * and its attributes to ShapeDrawableHelper.initImageDrawable after super; beyond that call the
 * class adds no behaviour.
 */
package com.selsaza.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selsaza.core.helper.ShapeDrawableHelper;

public class _ImageView extends ImageView
{

    public _ImageView(Context context)
    {
        super(context);
        init(context, null);
    }

    public _ImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _ImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public _ImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * attrs may be null here, so handling that case is left to the helper.
     */
    private void init(Context context, AttributeSet attrs)
    {
        ShapeDrawableHelper.initImageDrawable(this, context, attrs);
    }

}
