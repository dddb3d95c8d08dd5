/*
 * Tests the comic and book screens against the stub server. It covers category lists and their
 * contents, a comic's chapters and the author's other works, paid and yearly-VIP chapters, the
 * download service, load failures and the ranking tabs. Each test builds activities with the
 * intents the app would use and waits through TestApp.await for the lists to fill. It then reads
 * row texts with names(), which lays a RecyclerView out so that its rows exist. setUp logs out and
 * loads the init bean straight from the catalogue, and a test that swaps server handlers puts them
 * back in a finally block.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.clickInPop
import com.valretro.app.bean.Chapter
import com.valretro.app.bean.InitBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.services.ComicDownloadService
import com.valretro.app.ui.adapter.DirAdapter
import com.valretro.app.ui.view.LoadDialogFragment
import com.valretro.app.utils.QUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.refuse

/** 漫画与书籍/漫画分类、排行榜 */
@RunWith(RobolectricTestRunner::class)
class ComicTest {
    private val server = TestApp.server

    @Before
    fun setUp() {
        TestApp.logout()
        // Decodes the catalogue's init object directly instead of fetching it, so screens that
        // read QUtils.initBean have it at once.
        QUtils.initBean = Gson().fromJson(server.catalogue["init"], InitBean::class.java)
    }

    private fun names(list: RecyclerView, vararg ids: Int): List<String> {
        // A RecyclerView creates row views only after layout, so the list is laid out in a fixed
        // 1000 by 4000 box first.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        // For each row, takes the text of the first of ids that the row contains and skips rows
        // with none, so one call can read lists whose rows use different layouts.
        return (0 until list.childCount).mapNotNull { i -> ids.map { list.getChildAt(i).findViewById<TextView>(it) }.firstOrNull { it != null }?.text?.toString() }
    }

    private fun clickChapter(chapters: RecyclerView, index: Int) {
        // Lays the list out so the row at index exists, then taps that row's item_img view.
        names(chapters, R.id.item_name)
        chapters.getChildAt(index).findViewById<View>(R.id.item_img).performClick()
    }

    /** ClassificationActivity of [type] lists [expected]; tapping [index] goes through ClassificationAllActivity: what that opens. */
    private fun openCategory(type: String, expected: List<String>, index: Int): Intent {
        // type selects comic or book categories; the names are checked in order before one is
        // tapped.
        val categories = Robolectric.buildActivity(ClassificationActivity::class.java, Intent().putExtra("type", type)).setup().get()
        val rv = categories.findViewById<RecyclerView>(R.id.classification_rv)
        assertTrue(TestApp.await { rv.adapter!!.itemCount == expected.size })
        assertEquals(expected, names(rv, R.id.item_tv_name))
        rv.getChildAt(index).performClick()
        // The category row opens ClassificationAllActivity, which in turn starts the screen for
        // that category; the intent it started is returned.
        val all = Robolectric.buildActivity(ClassificationAllActivity::class.java, shadowOf(categories).nextStartedActivity).setup().get()
        return shadowOf(all).nextStartedActivity
    }

    @Test
    fun aChapterWithoutAPictureShowsNoneInARowBoundAgain() {
        val app = RuntimeEnvironment.getApplication()
        val chapters = Gson().fromJson("[{\"name\":\"第1话\",\"pic\":\"p.jpg\"},{\"name\":\"第2话\",\"pic\":\"\"}]", Array<Chapter>::class.java)
        val adapter = DirAdapter(app, chapters.toMutableList(), object : OnRecyclerViewClickListener {
            override fun click(position: Int) {}
        })
        // One holder is bound twice, first to a chapter with a picture and then to one with an
        // empty pic, as when a row is reused.
        val h = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(h, 0)
        adapter.onBindViewHolder(h, 1)
        // The image must be hidden for the second chapter even after the first binding.
        assertEquals(View.GONE, h.ivImg.visibility)
    }

    /** A comic's page, once its chapters are listed. */
    private fun openComic(id: Int): CartoonContentActivity {
        val comic = Robolectric.buildActivity(CartoonContentActivity::class.java, Intent().putExtra("id", id)).setup().get()
        assertTrue(TestApp.await { comic.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 2 })
        TestApp.awaitQuiet() // the details, and the second chapter request that the first answer makes
        return comic
    }

    @Test
    fun comicCategoriesOpenTheirListsAndAComic() {
        // Tapping the first comic category opens CartoonSingleActivity with cid 1.
        val opened = openCategory("cartoon", listOf("热血", "恋爱"), 0)
        assertEquals(CartoonSingleActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("cid", 0))

        val single = Robolectric.buildActivity(CartoonSingleActivity::class.java, opened).setup().get()
        val list = single.findViewById<RecyclerView>(R.id.single_rv)
        assertTrue(TestApp.await { list.adapter!!.itemCount == 2 })
        assertEquals(listOf("夜行快递", "街角英雄"), names(list, R.id.item_name))
    }

    @Test
    fun aBookCategoryOpensItsBooks() {
        // Tapping the second book category opens BookRankingActivity with its one book.
        val books = Robolectric.buildActivity(BookRankingActivity::class.java, openCategory("book", listOf("玄幻", "都市"), 1)).setup().get()
        val list = books.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(TestApp.await { list.adapter!!.itemCount == 1 })
        // Both ids are passed, so the name is read whichever row layout the list uses.
        assertEquals(listOf("城南旧事新编"), names(list, R.id.item_name, R.id.item_tv_name))
    }

    @Test
    fun comicShowsChaptersAndTheAuthorsOtherComicsAndPaidChaptersAskToLogInThenToPay() {
        val comic = openComic(1)
        val chapters = comic.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals("街角英雄", comic.findViewById<TextView>(R.id.cartoon_name).text.toString())
        val others = comic.findViewById<RecyclerView>(R.id.rv_author_works)
        assertTrue(TestApp.await { others.adapter!!.itemCount > 0 })
        assertTrue(names(others, R.id.item_tv_name, R.id.item_name).contains("夜行快递"))

        clickChapter(chapters, 1) // 第2话: VIP 章节, 未登录
        // Confirming the dialog while logged out opens the login screen.
        clickInPop(R.id.dialogTitle_submit)
        val login = shadowOf(comic).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        TestApp.login("13700001203") // back from logging in, the chapters' rights are asked again: the paid one asks to pay
        shadowOf(comic).receiveResult(login, Activity.RESULT_OK, null)
        // Waits for the requests that the login result triggers before the chapter is tapped
        // again.
        TestApp.awaitQuiet()
        clickChapter(chapters, 1)
        clickInPop(R.id.dialogTitle_submit)
        assertEquals(NewWebView::class.java.name, shadowOf(comic).nextStartedActivity.component!!.className)
    }

    @Test
    fun paidChapterAsksANonVipUserToPay() {
        TestApp.login("13700001201")
        val comic = openComic(1)
        val chapters = comic.findViewById<RecyclerView>(R.id.recyclerview)
        clickChapter(chapters, 1)
        clickInPop(R.id.dialogTitle_submit)
        val pay = shadowOf(comic).nextStartedActivity
        assertEquals(NewWebView::class.java.name, pay.component!!.className)
        // The pay page is NewWebView with type vip in its data bundle.
        assertEquals("vip", pay.getBundleExtra("data")!!.getString("type"))
    }

    @Test
    fun onlyAYearlyVipDownloadsTheChapterImages() {
        TestApp.login("13700001202")
        var comic = openComic(2)
        comic.findViewById<View>(R.id.bookContent_iv_more).performClick()
        clickInPop(R.id.readMenu_view3)
        // An account without year_vip gets a toast, and no service is started.
        assertEquals("只支持年费会员下载", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(comic).nextStartedService)

        // Changes the server's account, then logs in again and reopens the comic so that the
        // client sees the new flag.
        server.account.byTel("13700001202")!!.year_vip = 1
        TestApp.login("13700001202")
        comic = openComic(2)
        comic.findViewById<View>(R.id.bookContent_iv_more).performClick()
        clickInPop(R.id.readMenu_view3)
        val start = shadowOf(comic).nextStartedService
        assertEquals(ComicDownloadService::class.java.name, start.component!!.className)
        // Started services are not run on their own here, so the service is created and given the
        // start intent by hand.
        Robolectric.buildService(ComicDownloadService::class.java, start).create().startCommand(0, 1)
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "comic/2")
        // Two chapters, so two entries are expected under files/comic/2 once the download
        // finishes.
        assertTrue(TestApp.await { dir.list()?.size == 2 })
        // the chapters keep their own ids: the first opens its own reading page
        clickChapter(comic.findViewById(R.id.recyclerview), 0)
        assertTrue(shadowOf(comic).nextStartedActivity.getBundleExtra("data")!!.getString("url")!!.endsWith("cartoon/2/2001.html"))
    }

    @Test
    fun aComicOrComicListThatFailsToLoadSaysSo() {
        val details = server.handlers["cartoonDetails"]!!
        val data = server.handlers["cartoonData"]!!
        // Replaces both handlers with refusals; the originals saved above are restored in finally
        // so that later tests get normal answers.
        server.handlers["cartoonDetails"] = { refuse("漫画加载失败") }
        server.handlers["cartoonData"] = { refuse("列表加载失败") }
        try {
            val comic = Robolectric.buildActivity(CartoonContentActivity::class.java, Intent().putExtra("id", 1)).setup().get()
            assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "漫画加载失败" })
            // The loading dialog must be removed after the failure and not left over the screen.
            assertTrue(TestApp.await { comic.supportFragmentManager.fragments.none { it is LoadDialogFragment } })
            Robolectric.buildActivity(CartoonSingleActivity::class.java, Intent().putExtra("cName", "热血").putExtra("cid", 1)).setup()
            assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "列表加载失败" })
        } finally {
            server.handlers["cartoonDetails"] = details
            server.handlers["cartoonData"] = data
        }
    }

    @Test
    fun eachRankingTabListsInItsOrder() {
        // Five tabs, each a fragment whose sort argument equals its index; expected holds the
        // order each sort should produce.
        val ranking = Robolectric.buildActivity(RankingActivity::class.java, Intent().putExtra("type", "cartoon")).setup().get()
        val expected = listOf(listOf("图书馆的约定", "街角英雄", "夜行快递"), listOf("夜行快递", "街角英雄", "图书馆的约定"),
            listOf("图书馆的约定", "街角英雄", "夜行快递"), listOf("夜行快递", "街角英雄", "图书馆的约定"), listOf("街角英雄", "图书馆的约定", "夜行快递"))
        for (tab in 0..4) {
            // Fragments are found by their sort argument rather than by their position in the
            // fragment manager.
            val list = ranking.supportFragmentManager.fragments.first { it.requireArguments().getInt("sort") == tab }
                .requireView().findViewById<RecyclerView>(R.id.recyclerview)
            assertTrue(TestApp.await { list.adapter!!.itemCount == 3 })
            assertEquals(expected[tab], names(list, R.id.item_name))
        }
    }
}
