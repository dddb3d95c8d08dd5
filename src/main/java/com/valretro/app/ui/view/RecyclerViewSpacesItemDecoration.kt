/*
 * Gives every item the same four offsets, read from the map by key.
 */
package com.valretro.app.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item spaces in px by the keys top_decoration, bottom_decoration, left_decoration, right_decoration
 */
class RecyclerViewSpacesItemDecoration(private val space: Map<String, *>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(px("left_decoration"), px("top_decoration"), px("right_decoration"), px("bottom_decoration"))
    }

    /**
     * A missing key or a non-Int value, e.g. a Long or Float, gives 0.
     */
    private fun px(key: String) = (space[key] as? Int) ?: 0
}
