/*
 * Launches the main screen and its tabs under Robolectric against the stub server. It checks the
 * home modules, category tabs, rankings, topics and the mine page, the novel and comic readers
 * reached from it, the update flow and the clipboard invite. The text lookups here skip invisible
 * views and their subtrees, so hidden tabs and placeholders never match. Tests that change the
 * server catalogue or package-manager state restore it in finally. QUtils.initBean is cleared
 * before each test so a test can wait for it to be set again.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.tab
import com.valretro.app.bean.HomeBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.ui.adapter.HomeModuleAdapter
import com.valretro.app.ui.fragment.FragmentRanking
import com.valretro.app.ui.fragment.FragmentReadRecord
import com.valretro.app.ui.fragment.FragmentSpecial
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun start() {
        // The value is discarded; only the access itself matters here.
        TestApp.server
        TestApp.logout()
        // Clears the cached init answer so the next launch loads it again.
        QUtils.initBean = null
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The texts a view shows (visible views only). */
    private fun texts(v: View): List<String> = when {
        // An invisible view hides its whole subtree, unlike the traversal in the other test
        // classes.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The first visible TextView with exactly this text, searched depth-first.
     */
    private fun find(v: View, text: String): TextView? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns the view itself if it has a click listener, else the first such descendant in
     * depth-first order.
     */
    private fun clickable(v: View): View? = if (v.hasOnClickListeners()) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }

    /** Clicks the list item showing [text] (the first view with a click listener in it). */
    private fun clickItem(root: View, text: String) {
        var v: View = find(root, text)!!
        // Climbs from the text until some ancestor contains a clickable view. The click can
        // therefore land on a branch beside the text, not only on one of its parents.
        while (clickable(v) == null) v = v.parent as View
        clickable(v)!!.performClick()
    }

    @Test
    fun homeListsCategoriesAndModulesAndOpensAVideo() {
        val a = launch()
        val home = tab(a, R.id.rb_home)
        // On failure, prints what home showed.
        assertTrue(TestApp.await { "龙城往事" in texts(home) && "热播推荐" in texts(home) }.also { if (!it) println("home: " + texts(home)) })
        val shown = texts(home)
        // Passing the list as the message makes a failure show every text.
        assertTrue(shown.toString(), shown.containsAll(listOf("推荐", "电影", "电视剧", "综艺", "动漫", "热播电影", "公告：新用户注册即送3天会员，邀请好友再得金币。")))
        clickItem(home.findViewById(R.id.list_recycler), "龙城往事")
        val started = shadowOf(a).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(201, started.getIntExtra("videoId", 0))
        // every module of 推荐 is laid out, and the last one's 更多 opens its category
        assertTrue(TestApp.awaitUi { home.findViewById<RecyclerView>(R.id.list_recycler)?.childCount == 6 })
        val modules = home.findViewById<RecyclerView>(R.id.list_recycler)
        // Child 5 is the last module. Its more link starts the category list with index 3.
        modules.getChildAt(5).findViewById<View>(R.id.tv_more_star).performClick()
        val more = shadowOf(a).nextStartedActivity
        assertEquals(ClassificationAllActivity::class.java.name, more.component!!.className)
        assertEquals(3, more.getIntExtra("index", 0))
    }

    @Test
    fun homeModuleRowsBoundAgainKeepTheirAdAndVideos() {
        val home = tab(launch(), R.id.rb_home)
        assertTrue(TestApp.awaitUi { home.findViewById<RecyclerView>(R.id.list_recycler)?.childCount == 6 })
        val modules = home.findViewById<RecyclerView>(R.id.list_recycler)
        val adapter = modules.adapter as HomeModuleAdapter
        // The first laid-out row's holder is reused for other positions to check what binding
        // resets.
        val h = modules.getChildViewHolder(modules.getChildAt(0)) as HomeModuleAdapter.Companion.ViewHolder
        // Binds another module into the same holder and then module 0 again, so the ad must come
        // back after being replaced.
        adapter.onBindViewHolder(h, 2)
        adapter.onBindViewHolder(h, 0) // the first row keeps the home's one ad
        assertEquals(View.VISIBLE, h.ivAd.visibility)
        // a module without videos shows none of the row's earlier ones
        val empty = HomeModuleAdapter(home.context, listOf(Gson().fromJson("{\"name\":\"空\",\"vod\":[]}", HomeBean.ModuleView::class.java)), object : OnRecyclerViewIndexClick {
            override fun click(index: Int, position: Int) {}
        })
        empty.onBindViewHolder(h, 0)
        // The nested list must show nothing, whether it has an empty adapter or none.
        assertEquals(0, h.recyclerview.adapter?.itemCount ?: 0)
    }

    @Test
    fun switchingCategoryLoadsThatCategory() {
        val a = launch()
        val home = tab(a, R.id.rb_home)
        val tabs = home.findViewById<RadioGroup>(R.id.rg_view)
        // The category tabs appear once the init data arrives.
        assertTrue(TestApp.await { tabs.childCount == 5 })
        tabs.getChildAt(3).performClick() // 综艺
        assertTrue(TestApp.await { home.findViewById<ViewPager>(R.id.vp_pager).currentItem == 3 && "热播综艺" in texts(home) }.also { if (!it) println("tab: " + texts(home)) })
        assertTrue(texts(home).toString(), "一起去露营" in texts(home))
    }

    @Test
    fun rankingListsBySort() {
        val a = launch()
        val view = tab(a, R.id.rb_ranking)
        // single() fails unless exactly one ranking fragment is attached.
        val ranking = a.supportFragmentManager.fragments.filterIsInstance<FragmentRanking>().single()
        val pager = view.findViewById<ViewPager>(R.id.vp_pager)
        // day, week, month, score: each list starts with its own top video
        for ((i, pair) in listOf(R.id.rb_day to "一起去露营", R.id.rb_week to "星际回声", R.id.rb_month to "龙城往事", R.id.rb_top_score to "无声证词").withIndex()) {
            view.findViewById<View>(pair.first).performClick()
            assertTrue(TestApp.await {
                // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>,
                // so page i is found by that tag.
                val page: Fragment? = ranking.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_pager}:$i")
                val list = page?.view as? RecyclerView
                // The page's first row must show that sort's top video.
                pager.currentItem == i && list != null && list.childCount > 0 && find(list.getChildAt(0), pair.second) != null
            })
        }
        // Page 3 is the by-score page.
        val top = ranking.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_pager}:3")!!.requireView() as RecyclerView
        top.getChildAt(0).findViewById<View>(R.id.item_layout).performClick()
        assertEquals(203, shadowOf(a).nextStartedActivity.getIntExtra("videoId", 0))
    }

    @Test
    fun topicsListAndOpen() {
        val a = launch()
        val special = tab(a, R.id.rb_project)
        // Topics load asynchronously, so the test waits for one by name.
        assertTrue(TestApp.await { find(special, "烧脑悬疑") != null })
        assertTrue(texts(special).contains("周末宅家片单"))
        clickItem(special, "烧脑悬疑")
        val started = shadowOf(a).nextStartedActivity
        assertEquals(SpecialDetailsActivity::class.java.name, started.component!!.className)
        // The topic id goes in the vid extra.
        assertEquals(2, started.getIntExtra("vid", 0))
    }

    @Test
    fun topicsLoadTheirNextPageAndAnAnswerAfterLeavingIsHarmless() {
        // The catalogue JSON is edited in place, so finally removes the added topics.
        val topics = TestApp.server.catalogue["topics"].asJsonArray
        // Adds eight topics, ids 3 to 10, each with no videos.
        val added = (3..10).map { JsonParser.parseString("""{"id":$it,"name":"专题$it","pic":"","text":"","vids":[]}""") }
        added.forEach { topics.add(it) } // ten topics: two pages
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            val rv = tab(screen.get(), R.id.rb_project).findViewById<SCRecyclerView>(R.id.recyclerview)
            val special = screen.get().supportFragmentManager.fragments.filterIsInstance<FragmentSpecial>().single()
            // The first page holds 9 of the 10 topics.
            assertTrue(TestApp.await { special.mDataList.size == 9 })
            rv.loadingListener.onLoadMore()
            assertTrue(TestApp.await { special.mDataList.size >= 10 })
            // Ids run in order across both pages, with no duplicates from the second load.
            assertEquals((1..10).toList(), special.mDataList.map { it.vid })
            TestApp.pull(rv) // a refresh, and the user leaves before its answer
            screen.pause().stop().destroy()
            // The refresh answer arrives after destroy, and the list is then back to its first 9
            // topics with pagejs 2.
            assertTrue(TestApp.await { special.mDataList.size == 9 && special.pagejs == 2 })
        } finally {
            added.forEach { topics.remove(it) }
        }
    }

    @Test
    fun mineShowsLoginThenUserAndHistory() {
        val a = launch()
        val mine = tab(a, R.id.rb_mine)
        // Logged out, the header invites login and the history row is hidden.
        assertEquals("点击登录", mine.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(View.GONE, mine.findViewById<View>(R.id.layout_history).visibility)
        mine.findViewById<View>(R.id.layout_user).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        clickItem(mine, "我的收藏") // needs login
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        clickItem(mine, "关于我们")
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        clickItem(mine, "阅读记录") // the local reading history
        assertEquals(FragmentReadRecord::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val user = TestApp.login("13700000601")
        // Records a watch of video 201 for that user directly on the server.
        TestApp.server.history.watched(TestApp.server.account.byTel("13700000601")!!, 201, 1, 2, 300)
        // Leaves the tab and returns, so the mine tab reloads while logged in.
        tab(a, R.id.rb_home)
        tab(a, R.id.rb_mine) // the tab sends 1007 to "mine" when logged in
        // The history row now lists the watched video.
        assertTrue(TestApp.await { find(mine, "龙城往事") != null })
        assertEquals(user.nickname, mine.findViewById<TextView>(R.id.tv_user_name).text.toString())
        clickItem(mine, "我的收藏")
        assertEquals(CollectRecordActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        mine.findViewById<View>(R.id.layout_user).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        TestApp.logout()
    }

    /** The first ranking (by shelvings) that Mine's row [row] opens: taps [name] there; the page it starts. */
    private fun <T : Activity> fromMineRanking(row: String, name: String, page: Class<T>): T {
        // Opens the ranking screen with the intent built for Mine's row.
        val ranking = Robolectric.buildActivity(RankingActivity::class.java, TestApp.mineRow(row)).setup().get()
        // Waits for the init answer before reading the ranking pages.
        assertTrue(TestApp.await { QUtils.initBean != null })
        // Picks the page whose arguments hold sort 0.
        val list = ranking.supportFragmentManager.fragments.first { it.requireArguments().getInt("sort") == 0 }.requireView()
        assertTrue(TestApp.awaitUi { find(list, name) != null })
        clickItem(list, name)
        // The next page is built from the intent the ranking started.
        return Robolectric.buildActivity(page, shadowOf(ranking).nextStartedActivity).setup().get()
    }

    /** The page H5WebView was opened on by [from]. */
    private fun readPage(from: Activity): String {
        // Builds the web screen from the intent that from started, then reads the URL its WebView
        // loaded last.
        val web = Robolectric.buildActivity(H5WebView::class.java, shadowOf(from).nextStartedActivity).setup().get()
        return shadowOf(web.findViewById<WebView>(R.id.newWeb_web)).lastLoadedUrl
    }

    @Test
    fun aNovelFromMinesRankingOpensAndReadsItsFirstChapter() {
        val book = fromMineRanking("小说排行", "剑起青云", BookContentActivity::class.java)
        assertEquals("剑起青云", book.findViewById<TextView>(R.id.bookContent_tv_name).text.toString())
        assertTrue(TestApp.await { book.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE })
        book.findViewById<View>(R.id.bookContent_tv_read).performClick()
        // The loaded URL is fetched over the network from the stub server and must return the
        // chapter's text.
        assertEquals("那一年，山里下了很大的雪。", URL(readPage(book)).readText())
    }

    @Test
    fun aComicFromMinesRankingReadsFromItsStartAndFromAChapter() {
        val comic = fromMineRanking("漫画排行", "图书馆的约定", CartoonContentActivity::class.java)
        val chapters = comic.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(TestApp.awaitUi { chapters.childCount == 2 && find(comic.window.decorView, "图书馆的约定") != null })
        comic.findViewById<View>(R.id.toRead).performClick()
        // The pages served for the start and for a chosen chapter each reference their own image
        // paths.
        assertTrue(URL(readPage(comic)).readText().contains("static/c2-1-1.jpg"))
        chapters.getChildAt(1).findViewById<View>(R.id.item_img).performClick() // 第2话
        assertTrue(URL(readPage(comic)).readText().contains("static/c2-2-1.jpg"))
    }

    @Test
    fun forcedUpdateKeepsTheAppFromGoingBack() {
        val init = TestApp.server.catalogue["init"].asJsonObject
        val before = init["updateBean"]
        try {
            // Replaces the update data with a forced update whose url points at the stub server.
            init.add("updateBean", JsonParser.parseString("""{"isUpdate": 1, "force": 2, "content": "修复问题", "url": "${TestApp.server.url}apk"}"""))
            val a = launch()
            assertTrue(TestApp.await { QUtils.initBean != null })
            // Advances the main looper four seconds so that work the screen posted with a delay
            // has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            // Reads the private updateDialog field by reflection.
            val dialog = MainActivity::class.java.getDeclaredField("updateDialog").apply { isAccessible = true }.get(a) as PopupWindow
            assertTrue(dialog.isShowing)
            val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
            // Both presses return false, and the activity keeps running.
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
            assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
            assertFalse(a.isFinishing)
        } finally {
            init.add("updateBean", before)
            // Resets the cached init so the second launch loads the restored data.
            QUtils.initBean = null
        }
        // without an update, two back presses leave the app
        val a = launch()
        assertTrue(TestApp.await { QUtils.initBean != null })
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Both presses are handled, and the activity is finishing after the second.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(a.isFinishing)
    }

    @Test
    fun installingTheUpdateAsksForThePermissionAndInstallsOnceItIsGranted() {
        val a = launch()
        QUtils.handlers["main"]!!.sendEmptyMessage(1012) // the update dialog's download has ended
        // Runs the main looper so the message is handled.
        shadowOf(Looper.getMainLooper()).idle()
        // Without install permission, the screen starts the unknown-sources settings page for a
        // result.
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        // the settings page answers RESULT_CANCELED even when the user allowed it
        shadowOf(a.packageManager).setCanRequestPackageInstalls(true)
        try {
            // The result code does not decide the outcome. The granted permission is read again,
            // and the installer starts with the apk type.
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            assertEquals("application/vnd.android.package-archive", shadowOf(a).nextStartedActivity.type)
        } finally {
            // Reset so later tests start without the permission.
            shadowOf(a.packageManager).setCanRequestPackageInstalls(false)
        }
    }

    @Test
    fun sharedLinkOnTheClipboardRecordsTheInviteAndOpensTheVideo() {
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A share payload with a uid and vid 202, as JSON text.
        cm.setPrimaryClip(ClipData.newPlainText(null, """{"type":"share","uid":1001,"aid":0,"vid":202}"""))
        val a = launch()
        // Lets any short delayed clipboard read run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The server records an invite from uid 1001, and a screen start is queued.
        assertTrue(TestApp.await { TestApp.server.home.invitations.any { it.first == 1001 } && shadowOf(a).peekNextStartedActivity() != null })
        val started = shadowOf(a).nextStartedActivity
        assertEquals(202, started.getIntExtra("videoId", 0))
        // Afterwards the clipboard holds no clip with text.
        assertFalse(cm.hasPrimaryClip() && cm.primaryClip!!.getItemAt(0).text != null)
    }
}
