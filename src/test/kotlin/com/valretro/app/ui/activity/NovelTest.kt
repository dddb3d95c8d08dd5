/*
 * Robolectric tests that drive the novel screens against the stub server in TestApp. Each test
 * builds an activity with open, follows the intent that screen started with next, and waits for
 * the screen's asynchronous answers through TestApp.await or awaitUi. The server's account, book,
 * comment, token and handler stores are shared by all tests; tests add accounts and gifts to them,
 * and the tests that swap a handler put the stock one back in a finally block. start and end log
 * out around every test, so each test begins logged out unless it logs in itself.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.clickInPop
import com.valretro.app.bean.Book
import com.valretro.app.bean.ChapterCacheBean
import com.valretro.app.bean.InitBean
import com.valretro.app.bean.RankingBean
import com.valretro.app.bean.SourceBean
import com.valretro.app.ui.adapter.ChapterAdapter
import com.valretro.app.ui.adapter.CommentAdapter
import com.valretro.app.ui.adapter.FansRankingAdapter
import com.valretro.app.ui.adapter.ListenChapterAdapter
import com.valretro.app.ui.adapter.ReadRecordAdapter
import com.valretro.app.ui.adapter.WebsiteListAdapter
import com.valretro.app.ui.fragment.FragmentGiftGive
import com.valretro.app.ui.fragment.FragmentGiftMonth
import com.valretro.app.ui.fragment.FragmentReadRecord
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import stubserver.BookApi
import stubserver.CommentApi
import stubserver.Req
import stubserver.refuse

/** Novels, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class NovelTest {
    /**
     * Shared by every test. Accounts use distinct phone numbers, so one test's records don't
     * collide with another's.
     */
    private val server = TestApp.server

    /**
     * initBean is parsed from the server's "init" catalogue entry before each test, so screens
     * that read QUtils.initBean find it set.
     */
    @Before
    fun start() {
        QUtils.initBean = Gson().fromJson(server.catalogue["init"], InitBean::class.java)
        TestApp.logout()
    }

    /**
     * Also runs after each test, so a login made inside a test does not carry into the next one.
     */
    @After
    fun end() = TestApp.logout()

    /**
     * setClass points the intent at cls. That lets a bare Intent() and an intent captured by
     * next() both open the class. setup() takes the activity through create, start and resume
     * before it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The next screen [from] started, checked to be [cls]. */
    private fun next(from: Activity, cls: Class<*>): Intent = shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * True if v itself is a TextView whose whole text equals t, or any descendant is. A part match
     * does not count, so "好看" is not found in "好看吗".
     */
    private fun hasText(v: View, t: String): Boolean =
        v is TextView && v.text.toString() == t || v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), t) }

    /** The shown row of a list that holds [text]. */
    private fun RecyclerView.row(text: String): View {
        // Under Robolectric a RecyclerView creates no children until it is measured and laid out,
        // so it is given a fixed 1080×6000 box first. Only rows that fit in that box are searched.
        // first throws if no row holds the text.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return (0 until childCount).map { getChildAt(it) }.first { hasText(it, text) }
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The ranking screen as the gift rankings open it (monthly tickets), settled. */
    private fun ranking(showIndex: Int = 2): BookRankingActivity {
        // showIndex defaults to 2, the monthly-ticket ranking the gift screens open.
        val a = open(BookRankingActivity::class.java, Intent().putExtra("showIndex", showIndex))
        // The stub has two ranked books, so size 2 means the first answer has landed.
        assertTrue(TestApp.await { a.mListData.size == 2 })
        return a
    }

    /** A book's page opened from the ranking, with its details and chapters loaded. */
    private fun openBook(name: String): BookContentActivity {
        val r = ranking()
        // Clicking a row starts BookContentActivity with that book in the intent. open then builds
        // the started screen from that same intent.
        r.list(R.id.recyclerview).row(name).performClick()
        val a = open(BookContentActivity::class.java, next(r, BookContentActivity::class.java))
        // the list's book shows at once; bookInfo's answer then replaces it (and records the reading)
        assertTrue(TestApp.await { a.findViewById<View>(R.id.content_layout).visibility == View.VISIBLE && a.mBook !== a.intent.getSerializableExtra("book") })
        // The name is checked only after the await, so it comes from the server's answer, not from
        // the list's copy.
        assertEquals(name, a.text(R.id.bookContent_tv_name))
        return a
    }

    /** The chapter list as the book page opens it. */
    private fun chapters(book: BookContentActivity): ChapterDirActivity {
        // The directory screen receives the book, with its chapter list, as a serializable extra.
        book.findViewById<View>(R.id.bookContent_layout_dir).performClick()
        return open(ChapterDirActivity::class.java, next(book, ChapterDirActivity::class.java))
    }

    @Test
    fun openABookFromARankingAndSeeItsChaptersTagsAndComments() {
        // A logged-in user is needed to send the comment further down.
        TestApp.login("13700001101")
        val book = openBook("剑起青云")
        val labels = book.findViewById<ViewGroup>(R.id.label_list_layout)
        // The tags must appear in the order the server sends them.
        assertEquals(listOf("修仙", "热血"), (0 until labels.childCount).map { (labels.getChildAt(it) as TextView).text.toString() })
        // The stub book has three chapters; the chapter test below uses them as free, free and
        // locked.
        assertEquals(3, (chapters(book).intent.getSerializableExtra("book") as Book).listChapter.size)

        // tv_sent_comment opens the comment screen rather than sending anything itself.
        book.findViewById<View>(R.id.tv_sent_comment).performClick()
        val comments = open(AllCommentActivity::class.java, next(book, AllCommentActivity::class.java))
        comments.findViewById<TextView>(R.id.tv_content).text = "好看"
        comments.findViewById<View>(R.id.tv_send).performClick()
        // The count text updates only after the server accepts the comment, hence the await.
        assertTrue(TestApp.await { comments.text(R.id.tv_comment_num) == "1条评论" })
        // The book page is reopened from the ranking, so its comment list is fetched fresh and
        // must now hold the one new comment.
        val again = openBook("剑起青云")
        assertTrue(TestApp.await { again.list(R.id.book_rv_comment).adapter!!.itemCount == 1 })
        assertTrue(hasText(again.list(R.id.book_rv_comment).row("好看"), "好看"))
    }

    @Test
    fun chapterRowsFillTheWidthAndShowTheirOwnStateWhenBoundAgain() {
        val dir = chapters(openBook("剑起青云"))
        val rv = dir.list(R.id.chapter_rv)
        // The holder belongs to the row drawn for the first chapter. It is bound again below to
        // other positions to check that nothing from an earlier bind sticks.
        val h = rv.getChildViewHolder(rv.row("第一章 断剑")) as ChapterAdapter.ChapterViewHolder
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, h.itemView.layoutParams.width)
        // Caching is keyed by the chapter's zid. After this, position 0 counts as cached.
        SqlDataUtils.addCacheList(ChapterCacheBean().apply { chapterId = (dir.intent.getSerializableExtra("book") as Book).listChapter[0].zid })
        val adapter = rv.adapter as ChapterAdapter
        // Binding the locked chapter first leaves the lock shown. The next bind must clear it.
        adapter.onBindViewHolder(h, 2) // 第三章: locked
        adapter.onBindViewHolder(h, 0) // cached
        assertEquals("已缓存", h.tvFree.text.toString())
        assertEquals(View.GONE, h.ivLock.visibility)
        adapter.onBindViewHolder(h, 1) // free, not cached
        assertEquals("免费", h.tvFree.text.toString())
        // A fresh listen adapter with an empty list still has to give its rows full width when
        // created under the same parent.
        val listen = ListenChapterAdapter(dir, ArrayList(), 0, null).onCreateViewHolder(rv, 0)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, listen.itemView.layoutParams.width)
    }

    @Test
    fun aFanWithoutVipShowsNoVipBadgeInARowBoundAgain() {
        // Two fans of book 1: one a VIP, one not. The VIP's row is drawn first and its holder is
        // reused below.
        val vip = server.account.add("13700001107", "secret1").apply { vip = 1 }
        val plain = server.account.add("13700001108", "secret1")
        server.book.given += BookApi.Given(vip.id, 1, 1, 2)
        server.book.given += BookApi.Given(plain.id, 1, 1, 1)
        val fans = openBook("剑起青云").list(R.id.fans_recycler)
        assertTrue(TestApp.await { fans.adapter!!.itemCount >= 2 })
        val adapter = fans.adapter as FansRankingAdapter
        val h = fans.getChildViewHolder(fans.row(vip.nickname)) as FansRankingAdapter.FansViewHolder
        // The holder that showed the VIP's badge is bound to the plain fan's index. The badge
        // drawable must then be cleared.
        adapter.onBindViewHolder(h, adapter.list!!.indexOfFirst { it.name == plain.nickname })
        assertEquals(null, h.tvVip.drawable)
    }

    @Test
    fun aPaidChapterAsksALoggedOutUserToLogInAndANonVipUserToPay() {
        // Logged out, because start logged out. Opening a paid chapter and confirming the dialog
        // must lead to the login screen.
        val dir = chapters(openBook("城南旧事新编"))
        dir.list(R.id.chapter_rv).row("第二章 怀表").findViewById<View>(R.id.itemChapter_layout_root).performClick()
        clickInPop(R.id.dialogTitle_submit)
        next(dir, LoginActivity::class.java)

        // The same path again while logged in as a non-VIP now ends on the pay page.
        TestApp.login("13700001102")
        val account = server.account.byTel("13700001102")!!
        val dir2 = chapters(openBook("城南旧事新编"))
        dir2.list(R.id.chapter_rv).row("第二章 怀表").findViewById<View>(R.id.itemChapter_layout_root).performClick()
        clickInPop(R.id.dialogTitle_submit)
        // the user's VIP pay page: unpaid until the billing service answers paid and the page calls back
        val pay = open(NewWebView::class.java, next(dir2, NewWebView::class.java))
        val url = shadowOf(pay.findViewById<WebView>(R.id.newWeb_web)).lastLoadedUrl
        // The URL is the account's payurl with "&type=vip" appended.
        assertEquals(account.payurl + "&type=vip", url)
        // The page is fetched straight from the stub over HTTP. Its status text shows it unpaid,
        // and the account is still not a VIP.
        assertTrue(URL(url).readText().contains("未支付"))
        assertEquals(0, account.vip)
        // The stub's billing marks the VIP as paid. The same URL then reports paid.
        server.wallet.paidVip(account)
        assertTrue(URL(url).readText().contains("已支付"))
        // The page's callback must finish with RESULT_OK, and after it the account holds vip 1.
        pay.PayCallback("")
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        assertEquals(1, account.vip)
    }

    @Test
    fun changeSource() {
        val book = openBook("剑起青云")
        book.findViewById<View>(R.id.change_source).performClick()
        val toSites = next(book, WebsiteListActivity::class.java)
        // A copy of the started intent is opened, so toSites stays unchanged for receiveResult
        // below.
        val sites = open(WebsiteListActivity::class.java, Intent(toSites))
        // The loading indicator is hidden once the site list has arrived; the stub offers two
        // sites.
        assertTrue(TestApp.await { sites.findViewById<View>(R.id.iv_load).visibility == View.GONE })
        assertEquals(2, sites.list(R.id.recycler_layout).adapter!!.itemCount)
        // the other site's row bound again to the current site: five stars, and no longer a link
        val rv = sites.list(R.id.recycler_layout)
        val adapter = rv.adapter as WebsiteListAdapter
        val h = rv.getChildViewHolder(rv.row("来源：墨香书屋")) as WebsiteListAdapter.Companion.ViewHolder
        // There are two rows, at positions 0 and 1. If the "墨香书屋" row sits at 0, current is 1, the
        // other site's position, and the other way round.
        val current = 1 - h.adapterPosition
        // Show type 1 with the current site bound into this holder must draw five star views in
        // score.
        adapter.setShowType(1)
        adapter.onBindViewHolder(h, current)
        assertEquals(5, h.score.childCount)
        // Show type 2 bound to the current site: clicking it must not finish the screen, because
        // it is not a choice.
        adapter.setShowType(2)
        adapter.onBindViewHolder(h, current)
        h.rootlayout.performClick()
        assertFalse(sites.isFinishing)
        // Bound back to its own site, the row must act as a link again. The click on the redrawn
        // row finishes the screen with that site's type.
        adapter.onBindViewHolder(h, 1 - current)
        sites.list(R.id.recycler_layout).row("来源：墨香书屋").findViewById<View>(R.id.root_layout).performClick()
        assertTrue(sites.isFinishing)
        val result = shadowOf(sites).resultIntent
        assertEquals("moxiang", result.getStringExtra("type"))

        // The chosen site is delivered to the book page as if the site screen had returned. The
        // source label then shows the new site's name.
        shadowOf(book).receiveResult(toSites, Activity.RESULT_OK, result)
        assertEquals("墨香书屋", book.text(R.id.source_name))
        // the second site lags a chapter behind
        assertTrue(TestApp.await {
            book.findViewById<View>(R.id.bookContent_layout_dir).performClick()
            (shadowOf(book).nextStartedActivity?.getSerializableExtra("book") as Book?)?.listChapter?.size == 2
        })
    }

    @Test
    fun voteAMonthlyTicketAndTipAGiftAndBeRefusedWithoutBalance() {
        // Two monthly tickets and three coins to spend.
        server.account.add("13700001103", "secret1").apply { ticket = 2; cion = 3 }
        val user = TestApp.login("13700001103")
        val book = openBook("城南旧事新编")
        book.findViewById<View>(R.id.month_ticket_layout).performClick()
        val gift = open(GiveGiftActivity::class.java, next(book, GiveGiftActivity::class.java))
        // The ticket tab lists four amounts and shows the ticket balance, here 2.
        assertTrue(TestApp.await { gift.list(R.id.recyclerview).adapter!!.itemCount == 4 && gift.text(R.id.tv_book_num) == "月票2" })
        // Choosing the amount "2" and submitting spends both tickets, on screen and on the server.
        gift.list(R.id.recyclerview).row("2").findViewById<View>(R.id.root_layout).performClick()
        gift.findViewById<View>(R.id.tv_give_submit).performClick()
        assertTrue(TestApp.await { gift.text(R.id.tv_book_num) == "月票0" })
        assertEquals(0, server.account.byTel("13700001103")!!.ticket)

        // The tip tab lists three gifts and shows the coin balance of 3.
        gift.findViewById<View>(R.id.rb_give).performClick()
        assertTrue(TestApp.await { gift.list(R.id.recyclerview).adapter!!.itemCount == 3 && gift.text(R.id.tv_book_num) == "书币3" })
        // The balance of 3 cannot cover this gift: a popup shows and the server still holds 3
        // coins. Its second button leads to the sign-in welfare screen.
        gift.list(R.id.recyclerview).row("咖啡").findViewById<View>(R.id.root_layout).performClick()
        gift.findViewById<View>(R.id.tv_give_submit).performClick()
        assertTrue(TestApp.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true })
        assertEquals(3, server.account.byTel("13700001103")!!.cion)
        clickInPop(R.id.titleTwo_tv_t2)
        next(gift, SigninWelfareActivity::class.java)

        // This gift costs one coin: 3 − 1 leaves 2.
        gift.list(R.id.recyclerview).row("鲜花").findViewById<View>(R.id.root_layout).performClick()
        gift.findViewById<View>(R.id.tv_give_submit).performClick()
        assertTrue(TestApp.await { gift.text(R.id.tv_book_num) == "书币2" })

        gift.findViewById<View>(R.id.rb_monthly).performClick()
        // The monthly tab's "more" opens the gift rankings. There this user leads the month with
        // the 2 tickets just given.
        gift.findViewById<View>(R.id.tv_more_ranking).performClick()
        val rankings = open(GiveRankingActivity::class.java, next(gift, GiveRankingActivity::class.java))
        val month = rankings.supportFragmentManager.fragments.filterIsInstance<FragmentGiftMonth>().single()
        assertTrue(TestApp.await { month.view!!.findViewById<TextView>(R.id.tv_one_name).text.toString() == user.nickname })
        assertEquals("2月票", month.view!!.findViewById<TextView>(R.id.tv_one_num).text.toString())
        assertEquals("本月赠送2票", month.view!!.findViewById<TextView>(R.id.tv_user_give_num).text.toString())
    }

    @Test
    fun giftRankingsPageOnBelowTheTopThreeAndStartAgainOnAReturnOrAnotherPeriod() {
        // thirteen givers of tickets and of tips to one book (99, on no other ranking): two pages of ten
        for (i in 1..13) server.account.add("137000012${10 + i}", "secret1").also {
            server.book.given += BookApi.Given(it.id, 99, 0, 100 - i)
            server.book.given += BookApi.Given(it.id, 99, 1, 100 - i)
        }
        // Taken after the loop, when the account ending 1211 exists.
        val top = server.account.byTel("13700001211")!!.nickname
        val rankings = open(GiveRankingActivity::class.java, Intent().putExtra("bookId", 99).putExtra("pic", "").putExtra("bookName", "榜"))
        fun pages(f: Fragment, list: () -> List<RankingBean>) {
            val rv = f.requireView().findViewById<SCRecyclerView>(R.id.recyclerview)
            fun podium() = f.requireView().findViewById<TextView>(R.id.tv_one_name).text.toString()
            // The top three go to the podium and the list holds the rest. A first page of ten
            // leaves 10 − 3 = 7 rows.
            assertTrue(TestApp.await { podium() == top && list().size == 7 })
            // The second page adds the last three givers, all below the podium: 7 + 3 = 10, and
            // the podium stays unchanged.
            rv.loadingListener.onLoadMore() // the next page goes below, all of it
            assertTrue(TestApp.await { list().size == 10 })
            assertEquals(top, podium())
            f.requireView().findViewById<View>(R.id.tv_give_submit).performClick() // back from giving: the first page again
            // Returning RESULT_OK from the giving screen reloads from the first page, so the list
            // is back to 7 rows.
            shadowOf(rankings).receiveResult(shadowOf(rankings).nextStartedActivity, Activity.RESULT_OK, null)
            assertTrue(TestApp.await { podium() == top })
            assertEquals(7, list().size)
            rv.loadingListener.onLoadMore()
            assertTrue(TestApp.await { list().size == 10 })
            // After all 13 givers have loaded, another load-more finds nothing and turns load-more
            // off. Switching period below must turn it back on.
            rv.loadingListener.onLoadMore() // no more pages: load-more stops
            f.requireView().findViewById<View>(R.id.rv_all_ranking).performClick() // the other period: from its first page, with load-more
            // The other period has the same givers, so its first page again shows the same top
            // giver and 7 rows.
            assertTrue(TestApp.await { podium() == top && list().size == 7 })
            assertTrue(rv.isLoadingMoreEnabled)
        }
        val month = rankings.supportFragmentManager.fragments.filterIsInstance<FragmentGiftMonth>().single()
        pages(month) { month.mListData }
        // The tip tab has its own fragment and goes through the same paging checks.
        rankings.findViewById<View>(R.id.rb_give).performClick()
        val give = rankings.supportFragmentManager.fragments.filterIsInstance<FragmentGiftGive>().single()
        pages(give) { give.mListData }
    }

    @Test
    fun giftRankingsThatFailAfterTheScreenIsGoneAreHarmless() {
        // filterKeys returns a new map, so the two stock handlers are kept for the finally block.
        // Their replacements refuse after 300 ms, so the failures arrive after the screen is
        // destroyed.
        val hot = server.handlers.filterKeys { it == "getGiftTicketHot" || it == "getGiftRewardHot" }
        hot.keys.forEach { server.handlers[it] = { Thread.sleep(300); refuse("网络异常") } }
        try {
            val screen = Robolectric.buildActivity(GiveRankingActivity::class.java, Intent().putExtra("bookId", 99).putExtra("pic", "").putExtra("bookName", "榜")).setup()
            screen.get().findViewById<View>(R.id.rb_give).performClick()
            TestApp.await { true }
            val pages = screen.get().supportFragmentManager.fragments.map { it.requireView() }
            // Choosing the other period disables the period toggles until an answer arrives, on
            // both pages.
            pages.forEach { it.findViewById<View>(R.id.rv_all_ranking).performClick() } // the other period is off until the answer comes
            screen.pause().stop().destroy() // the user leaves before the answers
            // The late failures must still re-enable the toggles on the destroyed screen's views,
            // without throwing.
            assertTrue(TestApp.await { pages.all { it.findViewById<View>(R.id.rb_month_ranking).isEnabled } })
        } finally {
            server.handlers.putAll(hot)
        }
    }

    @Test
    fun rankingsByCategoryAndPeriod() {
        val fan = server.account.add("13700001104", "secret1")
        // About 400 days ago, so book 1's 9 tickets count toward all time but not this month.
        val lastYear = System.currentTimeMillis() - 400L * 24 * 3600 * 1000
        // All time: book 1 has 9 against book 2's 1, so "剑起青云" leads. This month: only book 2's 1
        // ticket counts, so "城南旧事新编" leads.
        server.book.given += BookApi.Given(fan.id, 1, 0, 9, lastYear)
        server.book.given += BookApi.Given(fan.id, 2, 0, 1)
        // Fifty given to book 1 this month, which must show up as its ycion on the monthly tip
        // ranking.
        server.book.given += BookApi.Given(fan.id, 1, 3, 50)
        val r = ranking()
        // the screen's opening sends several requests at once, answered in any order: let them land, then choose each period
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        r.findViewById<View>(R.id.rb_sum).performClick()
        assertTrue(TestApp.await { r.mListData.size == 2 && r.mListData[0].name == "剑起青云" }) // all-time tickets
        r.findViewById<View>(R.id.rb_ranking_month).performClick()
        assertTrue(TestApp.await { r.mListData.size == 2 && r.mListData[0].name == "城南旧事新编" }) // monthly tickets
        // Switching to tips and then to the month must lead with book 1, carrying at least those
        // 50.
        r.findViewById<View>(R.id.rv_give).performClick()
        r.findViewById<View>(R.id.rb_ranking_month).performClick()
        assertTrue(TestApp.await { r.mListData.size == 2 && r.mListData[0].name == "剑起青云" && r.mListData[0].ycion >= 50 }) // monthly tips
    }

    @Test
    fun anotherRankingStartsAtItsFirstPageWithOneRequest() {
        // The stock handler is wrapped so every bookData request is counted, and the wrapper is
        // removed in the finally block.
        val bookData = server.handlers["bookData"]!!
        var calls = 0
        server.handlers["bookData"] = { r -> calls++; bookData(r) }
        try {
            // showIndex 0 opens a different ranking from the default 2, so the switch below is to
            // another ranking.
            val r = ranking(0)
            TestApp.awaitQuiet() // the opening's own requests are in
            // Set after the opening requests have been answered, so the switch must reset the page
            // itself.
            r.page = 3 // as after paging through a longer ranking
            calls = 0
            r.findViewById<View>(R.id.rv_give).performClick()
            assertTrue(TestApp.await { r.mListData.size == 2 })
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            // Exactly one request after the switch, and it asks for the first page. A second
            // request or a request for page 3 would fail the test.
            assertEquals(1, calls)
        } finally {
            server.handlers["bookData"] = bookData
        }
    }

    @Test
    fun aRankingPageThatFailedLoadsAgain() {
        // The wrapper forces one book per page and refuses page 2 while failing is true. failed
        // counts the refusals.
        val bookData = server.handlers["bookData"]!!
        var failing = true
        var failed = 0
        // one book a page; the second page fails until the opening's answers have landed
        server.handlers["bookData"] = { r ->
            if (r["page"] == "2" && failing) { failed++; refuse("网络异常") }
            bookData(Req(server, r.params + ("size" to "1"), r.files))
        }
        try {
            val r = open(BookRankingActivity::class.java, Intent())
            // Page 2 has been refused at least once. The looper is then drained so the opening's
            // answers settle before the refusals stop.
            assertTrue(TestApp.await { failed > 0 })
            repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            failing = false
            val rv = r.findViewById<SCRecyclerView>(R.id.recyclerview)
            // Each try reports an idle scroll, which must load the failed page again until both
            // books are listed.
            assertTrue(TestApp.awaitUi { rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); r.mListData.size == 2 })
        } finally {
            server.handlers["bookData"] = bookData
        }
    }

    @Test
    fun theSourcesRetriedAfterNoneCameShowWithoutTheEmptyView() {
        // With every source request refused, the screen opened with an empty source list shows its
        // empty view.
        val bookSource = server.handlers["bookSource"]!!
        server.handlers["bookSource"] = { refuse("网络异常") }
        val sites = open(WebsiteListActivity::class.java, Intent().putExtra("bookId", 1).putExtra("bookName", "剑起青云")
            .putExtra("web_name", "书海阁").putExtra("web_type", "shuhai").putExtra("source", ArrayList<SourceBean>()))
        val empty = sites.findViewById<View>(R.id.no_message)
        assertTrue(TestApp.await { empty.visibility == View.VISIBLE })
        server.handlers["bookSource"] = bookSource
        // The stock handler is back, and tapping the empty view retries. The list must fill with
        // two sites and the empty view hide.
        empty.performClick()
        assertTrue(TestApp.await { empty.visibility == View.GONE })
        assertEquals(2, sites.list(R.id.recycler_layout).adapter!!.itemCount)
    }

    @Test
    fun readingHistoryLoggedOutAndLoggedInAndDeleteFromIt() {
        // Logged out, so the reading record is kept on the device and the local list holds the
        // book just opened.
        openBook("剑起青云")
        val local = open(FragmentReadRecord::class.java, Intent())
        assertTrue(local.mBookData.any { it.name == "剑起青云" })
        assertTrue(TestApp.awaitUi { local.list(R.id.recyclerview).childCount > 0 })
        (local.list(R.id.recyclerview).adapter as ReadRecordAdapter).setList(ArrayList())
        assertTrue(TestApp.awaitUi { local.list(R.id.recyclerview).childCount == 0 })

        // Logged in, the history comes from the server. It holds only the book opened after login,
        // not the one read while logged out.
        TestApp.login("13700001105")
        openBook("城南旧事新编")
        val history = open(FragmentReadRecord::class.java, Intent())
        assertTrue(TestApp.await { history.mBookData.map { it.name } == listOf("城南旧事新编") })
        // The top-right text enters edit mode. Selecting the row and deleting it must empty this
        // user's records on the server.
        history.findViewById<View>(R.id.top_right1_text).performClick()
        history.list(R.id.recyclerview).row("城南旧事新编").findViewById<View>(R.id.layout).performClick()
        history.findViewById<View>(R.id.tv_delete).performClick()
        val uid = server.account.byTel("13700001105")!!.id
        assertTrue(TestApp.await { server.book.records[uid]!!.isEmpty() })
    }

    @Test
    fun readingHistoryKeepsWhatADeleteLeavesAndRefreshesAgainAfterAFailure() {
        TestApp.login("13700001107")
        openBook("剑起青云")
        openBook("城南旧事新编")
        val history = open(FragmentReadRecord::class.java, Intent())
        val rv = history.list(R.id.recyclerview) as SCRecyclerView
        // Both books are on the server's record for this user.
        assertTrue(TestApp.await { history.mBookData.size == 2 })
        history.findViewById<View>(R.id.top_right1_text).performClick()
        rv.row("城南旧事新编").findViewById<View>(R.id.layout).performClick()
        history.findViewById<View>(R.id.tv_delete).performClick()
        // After deleting one book the list keeps the other, the empty view stays hidden, and
        // pull-to-refresh is still enabled.
        assertTrue(TestApp.await { history.mBookData.map { it.name } == listOf("剑起青云") })
        assertEquals(View.GONE, history.findViewById<View>(R.id.no_message).visibility)
        assertTrue(rv.isPullRefreshEnabled)

        // With the token dropped the refresh is refused and the screen shows the login prompt as a
        // toast.
        server.tokens.remove(QUtils.user.token) // the server no longer knows the user: the refresh fails, and says so
        TestApp.pull(rv)
        assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "请先登录" })
        TestApp.login("13700001107")
        // A fresh login then lets the refresh succeed. It must replace mBookData with a new list
        // holding the remaining book.
        val before = history.mBookData
        TestApp.pull(rv)
        assertTrue(TestApp.await { history.mBookData !== before && history.mBookData.map { it.name } == listOf("剑起青云") })
    }

    @Test
    fun thePurchaseRecordAndMonthlyTicketScreensShowTheUsersRecords() {
        // Four tickets and ten coins; two gifts to book 2 worth 5 and 1.
        server.account.add("13700001106", "secret1").apply { ticket = 4; cion = 10 }
        val uid = server.account.byTel("13700001106")!!.id
        server.book.given += BookApi.Given(uid, 2, 2, 5)
        server.book.given += BookApi.Given(uid, 2, 1, 1)
        TestApp.login("13700001106")
        val buy = open(BuyRecordActivity::class.java, Intent())
        // The record screen's pages are fragments. The first one with a view is the list checked
        // here.
        assertTrue(TestApp.await { buy.supportFragmentManager.fragments.any { it.view != null } })
        val list = buy.supportFragmentManager.fragments.first { it.view != null }.view!!.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(TestApp.await { list.adapter!!.itemCount == 1 })
        // One row for the book, totalling 5 + 1 = 6.
        assertTrue(hasText(list.row("城南旧事新编"), "总消耗：6"))

        val monthly = open(MineMonthlyActivity::class.java, Intent())
        // The ticket screen shows the account's four tickets.
        assertEquals("4", monthly.text(R.id.monthly_num))
    }

    @Test
    fun bookCommentsStartAgainAtTheFirstPageAfterWriting() {
        val me = TestApp.login("13700001107")
        // Each new comment on book 2 gets the highest cid plus one, or 1 when there are none.
        val add = { text: String -> server.comment.comments += CommentApi.Comment((server.comment.comments.maxOfOrNull { it.cid } ?: 0) + 1, 2, me.id, 0, text) }
        repeat(11) { add("书评${it + 1}") }
        val comments = open(AllCommentActivity::class.java, Intent().putExtra("bookId", 2).putExtra("bookName", "城南旧事新编").putExtra("bookPic", ""))
        val list = comments.list(R.id.recyclerview)
        val first = { (list.adapter as CommentAdapter).mList!!.firstOrNull()?.replyContent }
        // Eleven comments: the first page shows at least ten. Scrolling to the tenth row loads the
        // eleventh.
        assertTrue(TestApp.awaitUi { list.adapter!!.itemCount >= 10 })
        list.scrollToPosition(9)
        assertTrue(TestApp.awaitUi { list.adapter!!.itemCount == 11 })
        comments.findViewById<TextView>(R.id.tv_content).text = "书评12"
        // Sending must reload from the first page, so the newest comment, "书评12", comes first.
        comments.findViewById<View>(R.id.tv_send).performClick()
        assertTrue(TestApp.awaitUi { first() == "书评12" })
        // back from writing one on its own page, after paging on again
        list.scrollToPosition(9)
        assertTrue(TestApp.awaitUi { list.adapter!!.itemCount == 12 })
        // Tapping the input opens the write screen for a result. The comment added on the server
        // stands in for what that screen would send.
        comments.findViewById<View>(R.id.tv_content).performClick()
        val write = shadowOf(comments).nextStartedActivityForResult
        add("书评13")
        // A result with state true reloads the first page, which now starts with "书评13".
        shadowOf(comments).receiveResult(write.intent, Activity.RESULT_OK, Intent().putExtra("state", true))
        assertTrue(TestApp.awaitUi { first() == "书评13" })
    }

    @Test
    fun votingBeforeTheGiftsHaveLoadedAsksForAChoice() {
        TestApp.login("13700001108")
        // Only created, not started or resumed: submitting before any gift or amount is chosen
        // must ask for a choice.
        val gift = Robolectric.buildActivity(GiveGiftActivity::class.java, Intent(RuntimeEnvironment.getApplication(), GiveGiftActivity::class.java)
            .putExtra("book", Book().apply { id = 2 })).create().get()
        gift.findViewById<View>(R.id.tv_give_submit).performClick()
        assertEquals("请选择", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun giftRankingsKeepTwoPagesWhenRecreated() {
        val rankings = Robolectric.buildActivity(GiveRankingActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GiveRankingActivity::class.java).putExtra("bookId", 2).putExtra("pic", "").putExtra("bookName", "城南旧事新编")).setup()
        // After recreate the activity must hold exactly its two ranking fragments, not a second
        // set added beside the restored ones.
        rankings.recreate()
        assertEquals(2, rankings.get().supportFragmentManager.fragments.size)
    }
}
