/*
 * Adds a gap before each item along the scroll axis. With includeEdge it also adds one before the
 * first row and after the last row. Under a GridLayoutManager, a row is position divided by
 * spanCount.
 */
package com.valretro.app.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** 沿列表方向的行间距; includeEdge 时首行前、末行后也留间距 */
class LinearLayoutDecoration(private val space: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val manager = parent.layoutManager
        val span = (manager as? GridLayoutManager)?.spanCount ?: 1
        val before = if (position >= span || includeEdge) space else 0
        // Last-row test: with 7 items and span 3, position 6 is in row 2, which equals (7-1)/3, so
        // it gets the trailing gap.
        val after = if (includeEdge && position / span == (state.itemCount - 1) / span) space else 0
        // GridLayoutManager is a LinearLayoutManager, so grids also use their orientation here.
        // Any other manager gets vertical gaps.
        if ((manager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL) outRect.set(before, 0, after, 0)
        else outRect.set(0, before, 0, after)
    }
}
