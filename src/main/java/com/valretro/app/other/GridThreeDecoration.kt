/*
 * Spaces a grid so that every cell ends up the same width. Each cell gets a share of the column
 * gap that depends on its column.
 */
package com.valretro.app.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** 网格间距: 列间 horizontal, 行间 vertical; includeEdge 时四周也留间距 */
class GridThreeDecoration(private val horizontal: Int, private val vertical: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        // Falls back to three columns when the layout manager is not a GridLayoutManager. Column
        // is position modulo span, which assumes each item fills one span.
        val span = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 3
        val column = position % span
        if (includeEdge) {
            // With edges, span 3 and horizontal 30, the columns get left/right 30/10, 20/20 and
            // 10/30. Every cell gives up 40, and every gap, including the outer ones, is 30.
            outRect.left = horizontal - column * horizontal / span
            outRect.right = (column + 1) * horizontal / span
            if (position < span) outRect.top = vertical
            outRect.bottom = vertical
        } else {
            // Without edges, the same example gives 0/20, 10/10 and 20/0. Every cell gives up 20,
            // inner gaps are 30 and the sides get none.
            outRect.left = column * horizontal / span
            outRect.right = horizontal - (column + 1) * horizontal / span
            if (position >= span) outRect.top = vertical
        }
    }
}
