// Stand-in for EasyRecyclerView's DividerDecoration (com.jude.easyrecyclerview.decoration): a coloured gap of
// `height` px after each row but the last, below it in a vertical list, right of it in a horizontal one.
package com.jude.easyrecyclerview.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class DividerDecoration(color: Int, private val height: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    private fun horizontal(parent: RecyclerView) =
            (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL

    private fun last(view: View, parent: RecyclerView) =
            parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This stub leaves the last row without a gap, while the library draws a divider after the
        // last item too unless setDrawLastItem(false) is called.
        if (last(view, parent)) outRect.set(0, 0, 0, 0)
        else if (horizontal(parent)) outRect.set(0, 0, height, 0)
        else outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            if (last(v, parent)) continue
            if (horizontal(parent)) c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + height).toFloat(), v.bottom.toFloat(), paint)
            else c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + height).toFloat(), paint)
        }
    }
}
