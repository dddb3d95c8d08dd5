/*
 * Exercises the watch-history and favourites screens for a logged-in user against the stub server.
 * Each test seeds that user's records straight into the server's maps, opens the screen, waits for
 * its list, enters edit mode, picks rows and deletes them. Assertions compare the screen's own
 * list with what the server keeps afterwards. Each test logs in first and logs out at its end.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import java.time.Duration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.awaitUi
import com.valretro.app.TestApp.row
import com.valretro.app.TestApp.views
import com.valretro.app.ui.fragment.FragmentCollectRecord
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Watch

/** Watch history and favourites (videos and topics): listed latest first, the chosen deleted. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val server = TestApp.server
    /**
     * The application used for building intents and for reading Robolectric's records of popups
     * and registered receivers.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun historyListsAndDeletes() {
        val me = TestApp.login("13700001003")
        // what the player's getWatchSend leaves
        server.watched[me.id] = linkedMapOf(101 to Watch(101, 1011, 1, 30), 202 to Watch(202, 2021, 2, 60))
        // Seeded in the order 101 then 202, yet the screen lists 202 first, so the latest watch
        // leads.
        val screen = Robolectric.buildActivity(WatchHistoryActivity::class.java, Intent(app, WatchHistoryActivity::class.java)).setup().get()
        assertTrue(TestApp.await { screen.mVideoList.map { it.vid } == listOf(202, 101) })
        screen.findViewById<View>(R.id.top_right1_text).performClick() // 编辑
        val list = screen.findViewById<View>(R.id.recyclerview)
        // Rows are bound after edit mode begins, so the test waits for a title before touching
        // them.
        assertTrue(awaitUi { views(list).any { it is TextView && it.text.toString() == "山河故道" } })
        // 全选, then none: the rows are bound again and the first keeps its section title
        screen.findViewById<View>(R.id.tv_all).performClick()
        screen.findViewById<View>(R.id.tv_all).performClick()
        // Waits for the layout that follows the two taps, so the holder read next shows its final
        // state.
        assertTrue(awaitUi { !list.isLayoutRequested })
        // Row 0 carries the section header, whose visibility and text are checked together.
        val title = (list as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_title)
        assertEquals(View.VISIBLE to "一周内", title.visibility to title.text.toString())
        // In edit mode, tapping a row's root selects it, and delete then removes only the selected
        // row.
        row(list, "山河故道").findViewById<View>(R.id.root_layout).performClick()
        screen.findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(TestApp.await { screen.mVideoList.map { it.vid } == listOf(202) })
        // The server drops the watch too, not only the screen.
        assertEquals(listOf(202), server.watched[me.id]!!.keys.toList())
        TestApp.logout()
    }

    @Test
    fun aDeleteAfterPagingReloadsFromTheFirstPage() {
        val me = TestApp.login("13700001006")
        val vids = server.vod.videos.map { it["vid"].asInt } // twelve: two pages
        // A LinkedHashMap keeps the seeding order, which the screen shows reversed.
        server.watched[me.id] = LinkedHashMap(vids.associateWith { Watch(it, it * 10 + 1, 1, 30) })
        val screen = Robolectric.buildActivity(WatchHistoryActivity::class.java, Intent(app, WatchHistoryActivity::class.java)).setup().get()
        // The first page holds 10 of the 12.
        assertTrue(TestApp.await { screen.mVideoList.size == 10 })
        val list = screen.findViewById<SCRecyclerView>(R.id.recyclerview)
        // Calls the load-more listener directly to fetch page 2.
        list.loadingListener.onLoadMore()
        assertTrue(TestApp.await { screen.mVideoList.size == 12 })
        screen.findViewById<View>(R.id.top_right1_text).performClick() // 编辑
        assertTrue(awaitUi { views(list).any { it is TextView && it.text.toString() == "月光面包店" } })
        row(list, "月光面包店").findViewById<View>(R.id.root_layout).performClick()
        screen.findViewById<View>(R.id.tv_delete).performClick()
        // After the delete the screen reloads from page 1, so it holds 10 and not 11. The check
        // also requires that vid 403 is gone from the server.
        assertTrue(TestApp.await { 403 !in server.watched[me.id]!! && screen.mVideoList.size == 10 })
        // Newest first (reversed), minus the deleted video, which was first, then one page of 10.
        assertEquals(vids.reversed().drop(1).take(10), screen.mVideoList.map { it.vid })
        TestApp.logout()
    }

    @Test
    fun favouritesListAndDelete() {
        val me = TestApp.login("13700001004")
        // what getFavAdd leaves
        server.favs[me.id] = linkedSetOf("vod/101", "vod/202", "topic/1")
        val screen = Robolectric.buildActivity(CollectRecordActivity::class.java, Intent(app, CollectRecordActivity::class.java)).setup().get()
        // Each tab is a FragmentCollectRecord told apart by mType: 0 for videos and 1 for topics.
        fun page(type: Int) = screen.supportFragmentManager.fragments.filterIsInstance<FragmentCollectRecord>().first { it.mType == type }
        // Video favourites come newest first, and the topic sits on its own page.
        assertTrue(TestApp.await { page(0).mDataList.map { it.vid } == listOf(202, 101) })
        assertTrue(TestApp.await { page(1).mDataList.map { it.name } == listOf("周末宅家片单") })

        // Enters edit mode, selects the named row through its picture, deletes, then confirms in
        // the popup.
        fun deleteFirstShown(type: Int, name: String) {
            screen.findViewById<View>(R.id.top_right1_text).performClick() // 编辑
            // This wait's result is not asserted. The row lookup below fails if the row never
            // appears.
            awaitUi { views(page(type).view!!).any { it is TextView && it.text.toString() == name } }
            val root = page(type).view!!
            row(root.findViewById(R.id.recyclerview), name).findViewById<View>(R.id.item_pic).performClick()
            // the chosen row shows its check
            assertTrue(awaitUi { shadowOf(row(root.findViewById(R.id.recyclerview), name).findViewById<ImageView>(R.id.item_change_state).drawable).createdFromResId == R.mipmap.icon_checked })
            root.findViewById<View>(R.id.tv_delete).performClick()
            // Delete asks for confirmation in a PopupWindow, and its submit button carries out the
            // delete.
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.dialogTitle_submit).performClick()
        }
        deleteFirstShown(0, "山河故道")
        // The server keeps the remaining favourites as type/id strings.
        assertTrue(TestApp.await { server.favs[me.id] == setOf("vod/202", "topic/1") })
        assertTrue(TestApp.await { page(0).mDataList.map { it.vid } == listOf(202) })

        // Switches to the topics tab before editing it.
        screen.findViewById<View>(R.id.rb_special).performClick()
        deleteFirstShown(1, "周末宅家片单")
        assertTrue(TestApp.await { server.favs[me.id] == setOf("vod/202") })
        TestApp.logout()
    }

    @Test
    fun favouritesRefreshAgainAfterAFailedRefreshAndLetGoOfTheirReceiversWhenClosed() {
        val me = TestApp.login("13700001005")
        server.favs[me.id] = linkedSetOf("vod/101")
        // The controller is kept so the screen can be destroyed at the end.
        val screen = Robolectric.buildActivity(CollectRecordActivity::class.java, Intent(app, CollectRecordActivity::class.java)).setup()
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<FragmentCollectRecord>().first { it.mType == 0 }
        assertTrue(TestApp.await { page.mDataList.size == 1 })
        val rv = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        TestApp.logout() // the server refuses the refresh
        TestApp.pull(rv)
        // The failed refresh shows the network error text in the page.
        assertTrue(TestApp.await { page.requireView().findViewById<TextView>(R.id.tv_message).text.toString() == "网络异常，请刷新请求～" })
        TestApp.login("13700001005")
        // After logging back in, a second pull reloads the favourite, so an earlier failure does
        // not block later refreshes.
        TestApp.pull(rv)
        assertTrue(TestApp.await { page.mDataList.size == 1 })
        // Destroying the activity must unregister the page's receiver for its collect action.
        screen.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction("com.mine.collect_0") })
        TestApp.logout()
    }
}
