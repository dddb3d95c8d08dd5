/*
 * Drives the search, title-request, category, filter, topic and star screens under Robolectric
 * against the stub server, and checks both what each screen shows and what the server recorded.
 * Each screen is built from the Intent that the previous screen started, which the shadow's queue
 * of started activities hands over, so a test walks the same path the app takes. The text helpers
 * flatten a view tree into its TextView strings, and assertions and item lookups compare against
 * those strings. Several tests swap a server handler for one that logs, resizes or refuses
 * requests, and put the stock handler back in a finally block.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.ui.adapter.ClassifyTypeItemAdapter
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import stubserver.Req
import stubserver.refuse

/** Search, title requests, filtered lists, topics and stars, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class FindVideosTest {
    /**
     * Taken from TestApp rather than built here, so any handler or data a test changes on it is
     * restored in that test's finally block.
     */
    private val server = TestApp.server

    /**
     * Each test starts logged out, and tests that need a user call TestApp.login themselves.
     */
    @Before
    fun setUp() = TestApp.logout()

    /**
     * Depth-first text of every TextView under v, hidden ones included. EditText is a TextView, so
     * typed text counts too, and any other leaf adds nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Starts from the decor view, so toolbar and content texts both appear, in tree order.
     */
    private fun shown(a: Activity) = texts(a.window.decorView)

    /** The view showing [text], or the nearest ancestor that takes clicks. */
    private fun clickText(root: View, text: String) {
        // Returns the first TextView whose text equals text exactly. A ViewGroup never matches
        // itself, only its descendants.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // A missing text fails the test and names the text, instead of skipping the click.
        var v: View = find(root) ?: throw AssertionError("no $text")
        // Climbs from the text to the first view with a click listener. If no view up to the root
        // has one, the loop stops at the topmost View and clicks it anyway.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** The list item showing [text]. */
    private fun item(list: ViewGroup, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity and
     * a second call cannot see the same intent.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    @Test
    fun searchAWordOpenAMatchAndClearTheHistory() {
        // setup() runs create, start, resume and visible, so the hot-word request is already on
        // its way.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Hot words arrive asynchronously, so reading them before a tag exists would give an empty
        // list.
        assertTrue(TestApp.await { search.findViewById<FlowTagLiveList>(R.id.tv_flow_hot).childCount > 0 })
        assertTrue("龙城" in texts(search.findViewById(R.id.tv_flow_hot)))
        val et = search.findViewById<EditText>(R.id.search_et)
        et.setText("龙城")
        // Sends a full key press, down then up, as a hardware keyboard would.
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // The search screen does not list results itself. It starts the result screen with the
        // word in the key extra.
        val open = next(search)
        assertEquals(SearchResultActivity::class.java.name, open.component!!.className)
        assertEquals("龙城", open.getStringExtra("key"))

        // Built from the exact intent the search screen started, so it reads the same extras.
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, open).setup().get()
        assertTrue(TestApp.await { "龙城往事" in shown(result) })
        assertFalse("山河故道" in shown(result))
        // The server counted one search for this word, so the result screen asked once.
        assertEquals(1, server.vod.searches["龙城"])
        // The click goes to the item's picture view, found inside the row that shows the title.
        item(result.findViewById(R.id.searchResult_rv), "龙城往事").findViewById<View>(R.id.item_pic).performClick()
        val details = next(result)
        assertEquals(VideoDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(201, details.getIntExtra("videoId", 0))
        // The details intent carries search=1 alongside the video id.
        assertEquals(1, details.getIntExtra("search", 0))
        result.finish()

        // Delivers a cancelled result to the search screen as if the result screen had closed. The
        // history row is checked right after this return.
        shadowOf(search).receiveResult(open, Activity.RESULT_CANCELED, null)
        val history = search.findViewById<FlowTagLiveList>(R.id.tv_flow)
        assertEquals(View.VISIBLE, history.visibility)
        // The searched word is kept locally and is the only history tag.
        assertEquals(listOf("龙城"), texts(history))
        search.findViewById<View>(R.id.search_tv_clear).performClick()
        assertEquals(View.GONE, history.visibility)
        // Clearing also empties the local records of type "video", not only the view.
        assertTrue(SqlDataUtils.selectRecordByType("video").isEmpty())

        // the searched word now counts among the hot words
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertTrue(TestApp.await { again.findViewById<FlowTagLiveList>(R.id.tv_flow_hot).childCount > 0 })
        // The word searched above, counted by the server, now comes first among the hot words.
        assertEquals("龙城", texts(again.findViewById(R.id.tv_flow_hot)).first())
        // the soft keyboard's search key sends no key event
        again.findViewById<EditText>(R.id.search_et).apply { setText("宋雨") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The editor action alone starts the result screen with the new word.
        assertEquals("宋雨", next(again).getStringExtra("key"))
    }

    @Test
    fun searchResultsPageOnAndTheKeyboardsSearchStartsAnotherWordAtItsFirstPage() {
        // The stock handler is kept so it can be wrapped now and restored in finally.
        val vodData = server.handlers["getVodData"]!!
        val asked = ArrayList<String>()
        // Words counted before this test, so that finally drops only the words this test added to
        // the hot-word counts.
        val searched = server.vod.searches.keys.toSet()
        // two a page, so that a word's results take pages
        server.handlers["getVodData"] = { r -> asked += "${r["key"]} ${r["page"]}"; vodData(Req(r.server, r.params + ("size" to "2"), r.files)) }
        try {
            val result = Robolectric.buildActivity(SearchResultActivity::class.java, Intent().putExtra("key", "林晓")).setup().get()
            // the first page's end is on screen, so the next page follows, below it
            assertTrue(TestApp.awaitUi { listed(result).size == 4 })
            // Four titles at two a page means pages 1 and 2 were both loaded. A set is used
            // because order across pages is not checked.
            assertEquals(setOf("山河故道", "龙城往事", "一起去露营", "小狐狸的森林"), listed(result).toSet())
            // A new word typed on the result screen restarts the search in place, without opening
            // another screen.
            result.findViewById<EditText>(R.id.search_et).apply { setText("宋雨") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val rv = result.findViewById<SCRecyclerView>(R.id.searchResult_rv)
            // Waits for five requests in all and six adapter items. The next line then checks that
            // the new word began again at page 1 and did not carry on from the old word's page.
            assertTrue(TestApp.awaitUi { asked.size == 5 && rv.adapter!!.itemCount == 6 })
            assertEquals(listOf("林晓 1", "林晓 2", "宋雨 1", "宋雨 2", "宋雨 3"), asked)
        } finally {
            server.handlers["getVodData"] = vodData
            server.vod.searches.keys.retainAll(searched) // the hot words stay as they were
        }
    }

    @Test
    fun searchWithoutMatchRequestsTheTitle() {
        // The title request is tied to the logged-in account on the server.
        TestApp.login("13700000801")
        val result = Robolectric.buildActivity(SearchResultActivity::class.java,
            Intent().putExtra("key", "海上钢琴师")).setup().get()
        // No video matches this title, so the empty message shows instead of a list.
        assertTrue(TestApp.await { result.findViewById<View>(R.id.no_message).visibility == View.VISIBLE })
        // Opens the panel whose flow list offers titles that can be requested.
        result.findViewById<View>(R.id.tv_sub_vod).performClick()
        val flow = result.findViewById<FlowTagLiveList>(R.id.flow_list)
        assertTrue(TestApp.await { flow.childCount > 0 })
        // clickText climbs from the tag's text to the nearest ancestor with a click listener,
        // since the TextView itself may not hold one.
        clickText(flow, "海上钢琴师")
        assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "提交成功" })
        // single fails if the title was recorded zero times or more than once.
        val wanted = server.find.wanted.single { it.name == "海上钢琴师" }
        // The set of requesting users holds only this account's id.
        assertEquals(setOf(server.account.byTel("13700000801")!!.id), wanted.users)
        // a second request of the same title by the same user is refused
        clickText(flow, "海上钢琴师")
        assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "已经求过这部片了" })
    }

    /**
     * Keeps only the shown texts that equal a server video name, in screen order. Labels and
     * headings drop out, so list order can be compared directly.
     */
    private fun listed(a: Activity) = shown(a).filter { t -> server.vod.videos.any { it["name"].asString == t } }

    @Test
    fun categoryListSortsAndPagesToTheEnd() {
        // Category 2 with sort 1, passed as plain extras.
        val byId = Robolectric.buildActivity(ClassificationSingleActivity::class.java,
            Intent().putExtra("cName", "电视剧").putExtra("cid", 2).putExtra("sort", 1)).setup().get()
        assertTrue(TestApp.await { listed(byId).size == 3 })
        // Sort 1 gives this order for the three videos of category 2.
        assertEquals(listOf("无声证词", "晴天小巷", "龙城往事"), listed(byId))
        // The same category asked through a toMap of string parameters. Sorting by hits gives a
        // different order, which shows the map's sort is the one used.
        val byHits = Robolectric.buildActivity(ClassificationSingleActivity::class.java,
            Intent().putExtra("cName", "电视剧").putExtra("toMap", hashMapOf("cid" to "2", "sort" to "hits") as Serializable)).setup().get()
        assertTrue(TestApp.await { listed(byHits).size == 3 })
        assertEquals(listOf("龙城往事", "无声证词", "晴天小巷"), listed(byHits))

        // all 12 videos, 9 a page: the end of the list loads the second and last page
        val all = Robolectric.buildActivity(ClassificationSingleActivity::class.java,
            Intent().putExtra("cName", "最新").putExtra("sort", 1)).setup().get()
        val rv = all.findViewById<com.valretro.app.ui.view.screcyclerview.SCRecyclerView>(R.id.single_rv)
        // A lambda, so each check reads the adapter's current count after later loads.
        val count = { rv.adapter!!.itemCount }
        // the first page's end is on screen, so the second and last page follows
        assertTrue(TestApp.await { count() == 12 })
        // Once the last page is in, loading more is switched off.
        assertFalse(rv.isLoadingMoreEnabled)
        // Scrolling to the end and draining the main looper must not ask for a third page, so the
        // count stays 12.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(12, count())
        // a list without a title is not shown
        assertTrue(Robolectric.buildActivity(ClassificationSingleActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun aCategoryListLoadsAFailedPageAgainAndKeepsItsVideosWhenOneComesBackEmpty() {
        val vodData = server.handlers["getVodData"]!!
        var failed = false
        // Refuses page 2 only the first time and forwards every other request, so a retry of the
        // same page succeeds.
        server.handlers["getVodData"] = { r -> if (r["page"] == "2" && !failed) { failed = true; refuse("网络异常") } else vodData(r) }
        try {
            val all = Robolectric.buildActivity(ClassificationSingleActivity::class.java, Intent().putExtra("cName", "最新").putExtra("sort", 1)).setup().get()
            val rv = all.findViewById<SCRecyclerView>(R.id.single_rv)
            // Each poll reports an idle scroll, which prompts the list to ask for its next page.
            // The first ask for page 2 fails and a later one brings the total to 12.
            assertTrue(TestApp.awaitUi { rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); rv.adapter!!.itemCount == 12 })
            // Confirms the refusal really happened, so 12 was reached through a retry.
            assertTrue(failed)
            // the second page comes back empty (the list shrank meanwhile)
            server.handlers["getVodData"] = { r -> if (r["page"] == "2") mapOf("list" to emptyList<Any>(), "page" to 2, "pageJs" to 2) else vodData(r) }
            val again = Robolectric.buildActivity(ClassificationSingleActivity::class.java, Intent().putExtra("cName", "最新").putExtra("sort", 1)).setup().get()
            val list = again.findViewById<SCRecyclerView>(R.id.single_rv)
            // The first page's 9 items stay, and loading more stops even though pageJs promised a
            // second page.
            assertTrue(TestApp.awaitUi { list.adapter!!.itemCount == 9 && !list.isLoadingMoreEnabled })
            // The empty message stays hidden because items are still shown.
            assertEquals(View.GONE, again.findViewById<View>(R.id.no_message).visibility)
            // Pull to refresh stays on after the empty page.
            assertTrue(list.isPullRefreshEnabled)
        } finally {
            server.handlers["getVodData"] = vodData
        }
    }

    @Test
    fun filterFromTheConditionSheet() {
        // the home tab's "more" of the TV module
        val all = Robolectric.buildActivity(ClassificationAllActivity::class.java,
            Intent().putExtra("toMap", hashMapOf("cid" to "2") as Serializable).putExtra("index", 1)).setup().get()
        // Category 2 shows three videos before any filter is applied.
        assertTrue(TestApp.await { listed(all).size == 3 })
        // The toolbar's right text starts the condition sheet and waits for its result.
        all.findViewById<View>(R.id.top_right1_text).performClick()
        val open = next(all)
        assertEquals(ClassifyConditionActivity::class.java.name, open.component!!.className)

        // The sheet is built from that intent, so it receives the list's current parameters.
        val sheet = Robolectric.buildActivity(ClassifyConditionActivity::class.java, open).setup().get()
        val rows = sheet.findViewById<ViewGroup>(R.id.recyclerview)
        // Rows become children only after the RecyclerView lays them out, so each failed poll asks
        // for a layout. also returns false, which keeps the wait going.
        assertTrue(TestApp.await { rows.childCount == 3 || false.also { rows.requestLayout() } })
        // The third row's radio group holds the state options.
        val state = rows.getChildAt(2).findViewById<RadioGroup>(R.id.item_flow_rg)
        assertEquals(listOf("全部", "已完结", "连载中"), texts(state))
        // the row bound again shows its options once
        ((rows as RecyclerView).adapter as ClassifyTypeItemAdapter).onBindViewHolder(rows.getChildViewHolder(rows.getChildAt(2)), 2)
        // Binding the same holder again must not append a second set of radio buttons.
        assertEquals(listOf("全部", "已完结", "连载中"), texts(state))
        // Picks the third option. Confirming then closes the sheet with RESULT_OK.
        state.getChildAt(2).performClick()
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(sheet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)

        // Hands the sheet's result intent back to the list screen, which reloads with the chosen
        // condition. Only one video of category 2 then remains.
        shadowOf(all).receiveResult(open, Activity.RESULT_OK, shadowOf(sheet).resultIntent)
        assertTrue(TestApp.await { listed(all) == listOf("龙城往事") })
    }

    @Test
    fun topicFavouriteNeedsLoginAndToggles() {
        // Topic 1 is the one whose title, count and favourite state are checked.
        val topic = Robolectric.buildActivity(SpecialDetailsActivity::class.java, Intent().putExtra("vid", 1)).setup().get()
        val collect = topic.findViewById<TextView>(R.id.tv_collect)
        assertTrue(TestApp.await { topic.findViewById<TextView>(R.id.tv_title).text == "周末宅家片单" })
        assertTrue(TestApp.await { "山河故道" in shown(topic) })
        // The count text reflects the four videos in the topic.
        assertEquals("共4部", topic.findViewById<TextView>(R.id.tv_number).text)
        // Logged out by setUp, so the click only asks for login and leaves the label as it was.
        collect.performClick()
        assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "请先登录" })
        assertEquals("收藏", collect.text)

        // Logs in without rebuilding the screen, so the same button now sends the request.
        TestApp.login("13700000802")
        collect.performClick()
        assertTrue(TestApp.await { collect.text == "已收藏" })
        // The server records the favourite under the topic type and id 1.
        assertTrue(server.isFav(server.account.byTel("13700000802"), "topic", 1))
        // A freshly built screen reads the favourite state from the server.
        val reopened = Robolectric.buildActivity(SpecialDetailsActivity::class.java, Intent().putExtra("vid", 1)).setup().get()
        assertTrue(TestApp.await { reopened.findViewById<TextView>(R.id.tv_collect).text == "已收藏" })
        // A second click on the first screen removes the favourite and turns the label back.
        collect.performClick()
        assertTrue(TestApp.await { collect.text == "收藏" })
    }

    @Test
    fun aStarListLoadsAFailedPageAgainKeepsItsStarsAfterAnEmptyOneAndRefreshes() {
        val starData = server.handlers["getStarData"]!!
        // Set on the first request for page 2, so only that one is refused.
        var failed = false
        // one star a page, counted one page too many; the second page fails once
        server.handlers["getStarData"] = { r ->
            if (r["page"] == "2" && !failed) { failed = true; refuse("网络异常") }
            @Suppress("UNCHECKED_CAST") (starData(Req(server, r.params + ("size" to "1"), r.files)) as Map<String, Any>) + ("pageJs" to 3)
        }
        try {
            // cid 2 selects which star type is listed.
            val stars = Robolectric.buildActivity(StarTypeListActivity::class.java, Intent().putExtra("cid", 2)).setup().get()
            val rv = stars.findViewById<SCRecyclerView>(R.id.recyclerview)
            // Idle-scroll reports drive the loads. With one star a page there are two stars, and
            // the empty third page that pageJs promises turns loading more off.
            assertTrue(TestApp.awaitUi { rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); rv.adapter!!.itemCount == 2 && !rv.isLoadingMoreEnabled })
            // The list stays visible and refreshable after the empty page.
            assertEquals(View.VISIBLE, rv.visibility)
            assertTrue(rv.isPullRefreshEnabled)
            // a refresh empties the shown list at once
            server.handlers["getStarData"] = { refuse("刷新失败") }
            // Calls the refresh listener directly instead of simulating a pull.
            rv.loadingListener.onRefresh()
            assertTrue(TestApp.awaitUi { ShadowToast.getTextOfLatestToast() == "刷新失败" })
            // Checks laid-out rows, not the adapter: the failed refresh leaves none on screen.
            assertEquals(0, rv.childCount)
        } finally {
            // Restored even if an assertion above failed.
            server.handlers["getStarData"] = starData
        }
    }

    @Test
    fun starsByTypeThenAStarAndTheirVideos() {
        // The bank groups stars by type, and the group is found by the type title it shows.
        val bank = Robolectric.buildActivity(StarBankActivity::class.java).setup().get()
        assertTrue(TestApp.await { "内地女星" in shown(bank) })
        val rv = bank.findViewById<ViewGroup>(R.id.recyclerview)
        val group = (0 until rv.childCount).map { rv.getChildAt(it) }.first { "内地女星" in texts(it) }
        // Each group's more button starts the list for that type.
        group.findViewById<View>(R.id.item_more).performClick()
        val typeList = next(bank)
        assertEquals(StarTypeListActivity::class.java.name, typeList.component!!.className)

        val stars = Robolectric.buildActivity(StarTypeListActivity::class.java, typeList).setup().get()
        assertTrue(TestApp.await { "宋雨" in shown(stars) })
        // Only stars of the chosen type are listed.
        assertFalse("林晓" in shown(stars))
        item(stars.findViewById(R.id.recyclerview), "宋雨").findViewById<View>(R.id.item_pic).performClick()
        val open = next(stars)
        // The star's id travels in the sid extra.
        assertEquals(4, open.getIntExtra("sid", 0))

        val star = Robolectric.buildActivity(StarDetailsActivity::class.java, open).setup().get()
        assertTrue(TestApp.await { star.findViewById<TextView>(R.id.tv_name).text == "宋雨" })
        val tabs = star.findViewById<RadioGroup>(R.id.rg_view)
        // Tabs appear once the star loads: one info tab and four video types.
        assertTrue(TestApp.await { tabs.childCount == 5 })
        assertEquals(listOf("资料", "电影", "电视剧", "综艺", "动漫"), texts(tabs))
        // Joined and split on newlines, so a multi-line info text is matched line by line.
        assertTrue(TestApp.await { "星座：巨蟹座" in shown(star).joinToString("\n").split("\n") })
        // Checking a tab moves the pager to the same index.
        tabs.check(tabs.getChildAt(2).id)
        assertEquals(2, star.findViewById<ViewPager>(R.id.vp_pager).currentItem)
        // The third tab lists only this star's TV titles.
        assertTrue(TestApp.await { "龙城往事" in shown(star) && "无声证词" in shown(star) })
        assertFalse("晴天小巷" in shown(star))
        // the system recreates the screen (a configuration change): the type pages come back
        val again = Robolectric.buildActivity(StarDetailsActivity::class.java, open).setup()
        // Waits for the tabs before recreating, so there is state to save and restore.
        assertTrue(TestApp.await { again.get().findViewById<RadioGroup>(R.id.rg_view).childCount == 5 })
        // recreate() destroys the activity and builds a new instance from its saved state. The
        // controller then holds the new instance, which is why again.get() is read below.
        val restored = again.recreate().get().findViewById<RadioGroup>(R.id.rg_view)
        assertTrue(TestApp.await { restored.childCount == 5 })
        // The type page under the restored tab must load its list again.
        restored.check(restored.getChildAt(2).id)
        assertTrue(TestApp.await { "龙城往事" in shown(again.get()) })
    }
}
