package com.valretro.app.ui.view

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class SCRecyclerViewTest {
    private var items = 30
    private var refreshes = 0
    private var loads = 0
    private lateinit var rv: SCRecyclerView

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        rv = SCRecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = items
        }
        rv.setLoadingListener(object : SCRecyclerView.LoadingListener {
            override fun onRefresh() { refreshes++ }
            override fun onLoadMore() { loads++ }
        })
        activity.setContentView(FrameLayout(activity).apply { addView(rv, FrameLayout.LayoutParams(-1, 500)) })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun scrollToEnd() {
        rv.scrollToPosition(items - 1)
        idle()
    }

    private fun pull(from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, from, 0))
        var y = from
        while (y < to) {
            y += 20f
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f, y, 0))
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    @Test
    fun loadMoreOncePerReachOfTheEnd() {
        assertEquals(0, loads)
        scrollToEnd()
        assertEquals(1, loads)
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        rv.requestLayout(); idle()
        assertEquals(1, loads)              // not again until loadMoreComplete
        items = 40
        rv.adapter!!.notifyDataSetChanged()
        rv.loadMoreComplete(); idle()
        assertEquals(1, loads)              // the new last item is not on screen
        scrollToEnd()
        assertEquals(2, loads)
        rv.loadMoreComplete()
        rv.setLoadingMoreEnabled(false)
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        rv.requestLayout(); idle()
        assertEquals(2, loads)              // not when disabled
    }

    @Test
    fun pullAtTheTopRefreshesOnceUntilComplete() {
        pull(100f, 160f)
        assertEquals(0, refreshes)          // too short a pull
        pull(100f, 400f)
        assertEquals(1, refreshes)
        pull(100f, 400f)
        assertEquals(1, refreshes)
        rv.refreshComplete()
        pull(100f, 400f)
        assertEquals(2, refreshes)
        rv.refreshComplete()
        rv.setPullRefreshEnabled(false)
        pull(100f, 400f)
        assertEquals(2, refreshes)
    }
}
