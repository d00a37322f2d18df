/*
 * LinearLayout with XML options read once in init: a shape background via ShapeDrawableHelper, a
 * solid-colour divider, and a fixed width-to-height ratio enforced in onMeasure. A further switch
 * strips the left, top and right system-window insets while keeping the bottom one. The ratio and
 * the inset flag are fields set in init and read on every measure and insets pass;
 * _setDividerDrawable can also be called directly.
 */
package com.selsaza.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;

/**
 * LinearLayout.
 */
public class _LinearLayout extends LinearLayout
{
    /**
     * When true, both inset paths drop every system-window inset except the bottom one.
     */
    private boolean disableFitsSystemWindows;
    /**
     * Width divided by height; 0 or less turns the ratio off.
     */
    private float aspectRatio = 0;

    public _LinearLayout(Context context)
    {
        super(context);
        init(context, null);
    }

    public _LinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Runs before the null check, so code-created instances still reach the helper.
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);

        if (attrs == null)
            return;

        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._LinearLayout);
        int dividerHeight = vt.getDimensionPixelSize(R.styleable._LinearLayout_lib_dividerHeight, -1);
        // The -1 default means no divider unless a positive height is given.
        if (dividerHeight > 0)
        {
            int dividerColor = vt.getColor(R.styleable._LinearLayout_lib_divider, 0xFF888888);
            _setDividerDrawable(dividerHeight, dividerColor);
        }
        disableFitsSystemWindows = vt.getBoolean(R.styleable._LinearLayout_lib_disableFitsSystemWindows, false);
        aspectRatio = vt.getFloat(R.styleable._LinearLayout_lib_aspectRatio, aspectRatio);

        vt.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio <= 0 || params == null)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            int wPadding = getPaddingLeft() + getPaddingRight();
            int hPadding = getPaddingTop() + getPaddingBottom();
            // Height 0 or wrap_content derives height from width: a width spec of 400 with 20 px
            // of horizontal padding, no vertical padding and ratio 2 gives (400 - 20) / 2 = 190.
            // resolveSize then limits that by the parent's height spec, and the result is passed
            // on as EXACTLY.
            if (params.height == 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                int width = View.MeasureSpec.getSize(widthMeasureSpec) - wPadding;
                int height = (int) (width / aspectRatio + hPadding);
                height = View.resolveSize(height, heightMeasureSpec);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
            else
            {
                // Any other height, such as a fixed size or match_parent, drives the width
                // instead: a content height of 100 with ratio 1.5 and no padding gives a width of
                // 150.
                int height = View.MeasureSpec.getSize(heightMeasureSpec) - hPadding;
                int width = (int) (height * aspectRatio + wPadding);
                width = View.resolveSize(width, widthMeasureSpec);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void _setDividerDrawable(int height, int color)
    {
        GradientDrawable gd = new GradientDrawable();
        // The size sets divider thickness along the layout axis: its width for horizontal layouts
        // and its height for vertical ones.
        if (getOrientation() == HORIZONTAL)
            gd.setSize(height, 0);
        else
            gd.setSize(0, height);
        gd.setColor(color);
        this.setDividerDrawable(gd);
        // Dividers are switched on between children only if none were shown, so any existing
        // showDividers setting is kept.
        if (getShowDividers() == SHOW_DIVIDER_NONE)
        {
            this.setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        // Older insets path: the Rect is zeroed in place, except bottom, before the base class
        // handles it.
        if (disableFitsSystemWindows && Build.VERSION.SDK_INT >= 19)
        {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @TargetApi(21)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // Replaces the insets so only the bottom one reaches the base handling.
        if (disableFitsSystemWindows)
        {
            if (Build.VERSION.SDK_INT >= 19)
                return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        else
            return super.onApplyWindowInsets(insets);
        return insets;
    }
}
