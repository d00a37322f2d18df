/*
 * Extends the support ViewPager with behavior read once from XML in the two-argument constructor.
 * A single Runnable, next, drives auto-scroll: startAutoScroll removes it before reposting, so at
 * most one is pending. Attaching to a window starts it, detaching and each touch down cancel it,
 * and touch up or cancel restarts it. Swiping is gated in both intercept and touch handling, and
 * onMeasure rewrites the height spec from the width before the base measure runs.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.selsaza.core.R;

/**
 * ViewPager with XML options: lib_scrollable (false blocks swiping), lib_autoScroll every
 * lib_interval ms (default 3000, paused while touched), lib_aspectRatio (width / height, sizes a
 * 0 or wrap_content height from the width) and lib_parentIsRefresh (keeps a touch from being taken
 * by the parent, such as a pull-to-refresh layout).
 */
public class _ViewPager extends ViewPager
{
    private boolean scrollable = true;
    private boolean autoScroll;
    private boolean parentIsRefresh;
    /**
     * Delay in ms between pages; zero or a negative value stops posting even with autoScroll on.
     */
    private int interval = 3000;
    /**
     * Zero means no ratio; onMeasure acts only on positive values.
     */
    private float aspectRatio;

    private final Runnable next = new Runnable()
    {
        @Override
        public void run()
        {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1)
                setCurrentItem((getCurrentItem() + 1) % count);
            startAutoScroll();
        }
    };

    /**
     * Without attributes the defaults stay: scrollable, no auto-scroll, 3000 ms and no aspect
     * ratio.
     */
    public _ViewPager(Context context)
    {
        super(context);
    }

    public _ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._ViewPager);
        scrollable = vt.getBoolean(R.styleable._ViewPager_lib_scrollable, scrollable);
        autoScroll = vt.getBoolean(R.styleable._ViewPager_lib_autoScroll, autoScroll);
        interval = vt.getInt(R.styleable._ViewPager_lib_interval, interval);
        aspectRatio = vt.getFloat(R.styleable._ViewPager_lib_aspectRatio, aspectRatio);
        parentIsRefresh = vt.getBoolean(R.styleable._ViewPager_lib_parentIsRefresh, parentIsRefresh);
        vt.recycle();
    }

    private void startAutoScroll()
    {
        removeCallbacks(next);
        if (autoScroll && interval > 0)
            postDelayed(next, interval);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            removeCallbacks(next);
            // Sent on the down event, this keeps the whole gesture in the pager instead of letting
            // the parent take it.
            if (parentIsRefresh && getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With scrollable false the pager neither intercepts nor consumes touches, so children and
        // parents still get them.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A fixed or match_parent height is left to the base class.
        if (aspectRatio > 0 && params != null && (params.height == 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT))
        {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // For example, a width of 1080 with 20 px left and right padding and a ratio of 2.0
            // gives 1040 / 2 = 520 plus the vertical padding; resolveSize then keeps that within
            // an AT_MOST limit or takes an EXACTLY size instead.
            int height = resolveSize((int) (width / aspectRatio) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            // EXACTLY makes the base ViewPager use this height as it is.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
