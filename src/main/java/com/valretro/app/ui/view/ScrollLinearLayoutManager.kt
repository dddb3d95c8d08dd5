/*
 * Reports no scrolling while disabled; when enabled it defers to LinearLayoutManager, so only the
 * axis of its orientation scrolls.
 */
package com.valretro.app.ui.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * LinearLayoutManager whose scrolling can be turned off
 */
class ScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var scrollEnable = true

    fun setScrollEnable(enable: Boolean) {
        scrollEnable = enable
    }

    override fun canScrollVertically() = scrollEnable && super.canScrollVertically()

    override fun canScrollHorizontally() = scrollEnable && super.canScrollHorizontally()
}
