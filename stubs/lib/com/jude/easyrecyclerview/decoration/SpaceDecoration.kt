// Stand-in for EasyRecyclerView's SpaceDecoration (com.jude.easyrecyclerview.decoration): `space` px between the
// cells of a vertical list or grid; isPaddingEdgeSide adds it at the left and right edges too, isPaddingStart above
// the first row. Plain adapters here have no header or footer rows, so isPaddingHeaderFooter changes nothing.
package com.jude.easyrecyclerview.decoration

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    var isPaddingEdgeSide = true
    var isPaddingStart = true
    var isPaddingHeaderFooter = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val grid = parent.layoutManager as? GridLayoutManager
        val spans = grid?.spanCount ?: 1
        val column = grid?.spanSizeLookup?.getSpanIndex(position, spans) ?: 0
        val row = grid?.spanSizeLookup?.getSpanGroupIndex(position, spans) ?: position
        if (isPaddingEdgeSide) {
            outRect.left = space - column * space / spans
            outRect.right = (column + 1) * space / spans
        } else {
            outRect.left = column * space / spans
            outRect.right = space - (column + 1) * space / spans
        }
        outRect.top = if (row > 0 || isPaddingStart) space else 0
    }
}
