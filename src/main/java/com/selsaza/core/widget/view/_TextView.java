/*
 * Builds the view's state styling once, at construction: every constructor hands off to init,
 * which first applies the shape background and then, only when attributes are given, reads the
 * _TextView styleable. One state attribute, derived from lib_status, is shared by the text color
 * and all four compound drawables. Each of these pairs a state-specific value with the plain value
 * the base TextView already set from its own attributes. Auto-size text is switched on last when
 * lib_isAutoFontSize is true.
 */
package com.selsaza.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;

/**
 * TextView with a shape background (ShapeDrawableHelper), and a text color (lib_textColor2) and
 * compound drawables (lib_drawableLeft/Top/Right/Bottom) for the state named by lib_status.
 */
public class _TextView extends TextView
{

    public _TextView(Context context)
    {
        super(context);
        init(context, null);
    }

    public _TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _TextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public _TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
        // With no AttributeSet, as from the one-argument constructor, only the shape background is
        // applied; text color and drawables stay as TextView set them.
        if (attrs == null)
            return;
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._TextView);
        // lib_status defaults to 1 when absent; getStateAttr turns it into the state attribute
        // used as the match key below.
        int state = ShapeDrawableHelper.getStateAttr(vt.getInt(R.styleable._TextView_lib_status, 1));
        if (vt.hasValue(R.styleable._TextView_lib_textColor2))
        {
            int color2 = vt.getColor(R.styleable._TextView_lib_textColor2, 0);
            // The state spec comes first because ColorStateList takes the first spec that matches;
            // the empty spec matches every state and keeps the current color as the fallback.
            setTextColor(new ColorStateList(new int[][]{{state}, {}}, new int[]{color2, getCurrentTextColor()}));
        }
        int[] index = {R.styleable._TextView_lib_drawableLeft, R.styleable._TextView_lib_drawableTop,
                R.styleable._TextView_lib_drawableRight, R.styleable._TextView_lib_drawableBottom};
        // The order is left, top, right, bottom, the same as index, so ds[i] is the drawable
        // already set on that side.
        Drawable[] ds = getCompoundDrawables();
        boolean changed = false;
        for (int i = 0; i < 4; i++)
        {
            Drawable d2 = vt.getDrawable(index[i]);
            if (d2 == null)
                continue;
            // The state drawable and the android:drawable* one share bounds large enough for both.
            int w = d2.getIntrinsicWidth(), h = d2.getIntrinsicHeight();
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{state}, d2);
            if (ds[i] != null)
            {
                sld.addState(new int[]{}, ds[i]);
                // For example, a 24x24 state drawable over a 32x16 default gives the
                // StateListDrawable bounds of 32x24.
                w = Math.max(w, ds[i].getBounds().width());
                h = Math.max(h, ds[i].getBounds().height());
            }
            sld.setBounds(0, 0, w, h);
            ds[i] = sld;
            changed = true;
        }
        // setCompoundDrawables uses the bounds set above as they are; the call is skipped when no
        // lib_drawable* value was given, so existing drawables stay untouched.
        if (changed)
            setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
        if (vt.getBoolean(R.styleable._TextView_lib_isAutoFontSize, false))
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // No reads from vt may follow this.
        vt.recycle();
    }
}
