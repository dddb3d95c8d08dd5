/*
 * Gives every item fixed left and right margins and a top gap of space. Adapter position 0 and
 * detached views get no top gap, and the bottom is always zero.
 */
package com.valretro.app.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 每项左右留白, 项与项之间隔 space */
class SpaceItemDecoration(private val left: Int, private val space: Int, private val right: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, if (parent.getChildAdapterPosition(view) > 0) space else 0, right, 0)
    }
}
