/*
 * Adds two XML-configured features to a text field, read once in init after each constructor's
 * super call: a GradientDrawable background with corner radius, stroke and dashes, and
 * decimal-number input whose InputFilter caps the digits before and after the point. The code-only
 * constructor passes null attrs, so it gets neither feature.
 */
package com.selsaza.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selsaza.core.R;

public class _EditText extends EditText
{

    public _EditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public _EditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _EditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public _EditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs == null)
            return;
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._EditText);
        int radius = vt.getDimensionPixelSize(R.styleable._EditText_lib_radius, 0);
        int strokeWidth = vt.getDimensionPixelSize(R.styleable._EditText_lib_strokeWidth, -1);
        // Radius defaults to 0 and stroke width to -1, so a background is built only when one of
        // them is positive.
        if (strokeWidth > 0 || radius > 0)
        {
            GradientDrawable gd = new GradientDrawable();
            if (radius > 0)
                gd.setCornerRadius(radius);
            if (strokeWidth > 0)
            {
                int dashWidth = vt.getDimensionPixelSize(R.styleable._EditText_lib_strokeDashWidth, 0);
                int dashGap = vt.getDimensionPixelSize(R.styleable._EditText_lib_strokeDashGap, 0);
                int strokeColor = vt.getColor(R.styleable._EditText_lib_strokeColor, 0xFF888888);
                // A dash width of 0, the fallback, draws a continuous stroke.
                gd.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
            }
            int solidColor = vt.getColor(R.styleable._EditText_lib_solidColor, 0xFFFFFFFF);
            gd.setColor(solidColor);
            if (Build.VERSION.SDK_INT >= 16)
                setBackground(gd);
            else
                setBackgroundDrawable(gd);
        }

        // -1 means no limit on that side of the point. Setting either limit switches to decimal
        // input and installs the filter, which replaces any filters set before.
        final int maxIntLength = vt.getInt(R.styleable._EditText_lib_maxIntLength, -1);
        final int maxDecimalLength = vt.getInt(R.styleable._EditText_lib_maxDecimalLength, -1);
        if (maxIntLength != -1 || maxDecimalLength != -1)
        {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            setFilters(new InputFilter[]{new InputFilter()
            {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    String str = dest.toString();
                    if (".".equals(source))
                    {
                        if (str.length() == 0)
                        {
                            // A point typed into an empty field becomes 0., so the value never
                            // starts with the point.
                            return "0.";
                        }
                        // Text after dend becomes decimals: with a limit of 2 and text 1234, a
                        // point typed after the 1 leaves 3 decimals and is dropped.
                        if (maxDecimalLength != -1 && str.length() - dend > maxDecimalLength)
                        {
                            return "";
                        }
                        return null;
                    }
                    int dotPos = str.indexOf(".");
                    if (dotPos == -1)
                    {
                        // New length is old length minus the replaced span plus the inserted text:
                        // with a limit of 3 and text 123, typing 4 at the end gives 3 - 0 + 1 = 4,
                        // so it is dropped.
                        if (maxIntLength != -1 && str.length() - (dend - dstart) + source.length() > maxIntLength)
                        {
                            return "";
                        }
                    }
                    else if (dstart <= dotPos)
                    {
                        // Only the replaced part lying before the point shrinks the integer part:
                        // with a limit of 2 and text 12.5, typing 3 at position 0 gives 2 - 0 + 1
                        // = 3, so it is dropped.
                        if (maxIntLength != -1 && dotPos - (Math.min(dend, dotPos) - dstart) + source.length() > maxIntLength)
                        {
                            return "";
                        }
                    }
                    else
                    {
                        // For 1.25, dotPos 1 gives 4 - 1 - 1 = 2 decimals.
                        int decimalLength = str.length() - dotPos - 1;
                        if (maxDecimalLength != -1 && decimalLength - (dend - dstart) + source.length() > maxDecimalLength)
                        {
                            return "";
                        }
                    }
                    return null;
                }
            }});
        }

        vt.recycle();
    }

}
