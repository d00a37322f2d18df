package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.selsaza.core.R;

/**
 * RecyclerView that draws a divider of lib_dividerHeight (color lib_divider, grey by default)
 * after every item but the last, below it or, for a horizontal LinearLayoutManager, to its right.
 */
public class _RecyclerView extends RecyclerView
{

    public _RecyclerView(Context context)
    {
        super(context);
    }

    public _RecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public _RecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray vt = context.obtainStyledAttributes(attrs, R.styleable._RecyclerView);
        int dividerHeight = vt.getDimensionPixelSize(R.styleable._RecyclerView_lib_dividerHeight, -1);
        if (dividerHeight > 0)
            addItemDecoration(new Divider(dividerHeight, vt.getColor(R.styleable._RecyclerView_lib_divider, 0xFF888888)));
        vt.recycle();
    }

    private static class Divider extends ItemDecoration
    {
        private final int size;
        private final Paint paint = new Paint();

        Divider(int size, int color)
        {
            this.size = size;
            paint.setColor(color);
        }

        private static boolean isVertical(RecyclerView parent)
        {
            LayoutManager lm = parent.getLayoutManager();
            return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == VERTICAL;
        }

        private static boolean isLast(View child, RecyclerView parent, State state)
        {
            return parent.getChildAdapterPosition(child) >= state.getItemCount() - 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state)
        {
            if (isLast(view, parent, state))
                return;
            if (isVertical(parent))
                outRect.bottom = size;
            else
                outRect.right = size;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state)
        {
            boolean vertical = isVertical(parent);
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                View child = parent.getChildAt(i);
                if (isLast(child, parent, state))
                    continue;
                if (vertical)
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                else
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
