/*
 * A TextView that shows strings from its own copy of a list, one at a time, through a Runnable
 * that reposts itself only while more than one string is present.
 */
package com.valretro.app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Gift message strip: shows the messages one after another, every 3 s
 */
class tankImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var lists: List<String> = ArrayList()
    private var index = 0
    private val next = object : Runnable {
        override fun run() {
            if (lists.isEmpty()) return
            // index grows without bound and is reduced modulo the size, so three strings show 0,
            // 1, 2, 0 and so on.
            text = lists[index++ % lists.size]
            if (lists.size > 1) postDelayed(this, 3000)
        }
    }

    fun setLists(list: ArrayList<String>) {
        lists = ArrayList(list)
        index = 0
        // Removing the pending callback first keeps repeated setLists calls from starting parallel
        // loops.
        removeCallbacks(next)
        next.run()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
