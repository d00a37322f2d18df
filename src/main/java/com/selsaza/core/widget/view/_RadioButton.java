/*
 * Radio button that, when lib_drawableTop is set in XML, shows that resource as its top compound
 * drawable while checked, and can swap the text colour in the same state. All work happens once in
 * init; the framework then picks between the built states as the checked state changes.
 */
package com.selsaza.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selsaza.core.R;

/**
 * radio button.
 *
 */
public class _RadioButton extends RadioButton
{

    public _RadioButton(Context context)
    {
        super(context);
        init(context, null);
    }

    public _RadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _RadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public _RadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs == null)
            return;
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._RadioButton);
        // With the -1 default and the > 0 test, nothing changes unless the attribute names a
        // resource.
        int dt = vt.getResourceId(R.styleable._RadioButton_lib_drawableTop, -1);
        if (dt > 0)
        {
            // Compound drawables are ordered left, top, right, bottom, so ds[1] is the existing
            // top drawable, reused for the unchecked and fallback states.
            Drawable[] ds = getCompoundDrawables();
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(dt));
            sld.addState(new int[]{-android.R.attr.state_checked}, ds[1]);
            // The empty state set matches any state and the first matching entry wins, so this
            // catch-all must stay last.
            sld.addState(new int[]{}, ds[1]);
            setCompoundDrawablesWithIntrinsicBounds(ds[0], sld, ds[2], ds[3]);

            int defaultColor = getCurrentTextColor();
            int colorChecked = vt.getColor(R.styleable._RadioButton_lib_textColor2, defaultColor);
            // The checked text colour is read only inside this branch, and is applied only when it
            // differs from the current colour.
            if (colorChecked != defaultColor)
            {
                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{-android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                colorChecked,
                                defaultColor, defaultColor
                        }
                );
                setTextColor(csl);
            }
        }
        vt.recycle();
    }

}
