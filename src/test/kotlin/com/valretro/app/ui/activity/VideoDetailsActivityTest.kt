/*
 * Opens VideoDetailsActivity with a videoId extra under Robolectric and checks playback, paid
 * episodes, sources, danmaku, favourites, sharing, casting, the episode and speed pickers and
 * downloads against the server held by TestApp. Playback is observed through the GSYVideoManager
 * of getCurPlay(). The playing helper waits until that manager plays a URL ending in an episode
 * path such as /202/2021/1.m3u8. Child screens started for a result are built by hand from the
 * recorded intent, and their answer is fed back with receiveResult.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dcloud.oxeplayer.MultiPointController
import com.download.manager.M3u8DownLoadService
import com.google.gson.JsonArray
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.ui.fragment.DownloadActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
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
import java.time.Duration

/** Watching a video through VideoDetailsActivity as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailsActivityTest {
    /**
     * A getter, so every read goes back to TestApp.server instead of keeping the instance seen
     * when the test object was made.
     */
    private val server get() = TestApp.server

    @Before
    fun setUp() {
        // Sets the property to the server's play socket URL before any screen is built in the
        // test.
        System.setProperty("app.socket.url", server.play.socket.url)
        // what MainActivity's whiteList call leaves: the play hosts
        QUtils.whiteList = (server.catalogue["hosts"] as JsonArray).map { it.asString }.toMutableList()
        // Every test starts logged out with the same whitelist; tests that need an account call
        // TestApp.login themselves, and the others run anonymous.
        TestApp.logout()
    }

    /**
     * Returns the controller rather than the activity, so a test can still rotate the screen after
     * setup.
     */
    private fun screen(vid: Int) =
        Robolectric.buildActivity(VideoDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity::class.java).putExtra("videoId", vid))
            .setup()

    private fun open(vid: Int): VideoDetailsActivity = screen(vid).get()

    private val VideoDetailsActivity.engine: GSYVideoManager get() = getCurPlay().gsyVideoManager

    /**
     * True once the engine plays and its url ends with path; the url can be null before a source
     * is set, hence the comparison with true.
     */
    private fun VideoDetailsActivity.playing(path: String) = TestApp.await { engine.isPlaying && engine.url?.endsWith(path) == true }

    private fun VideoDetailsActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Null when no toast has been shown yet; callers compare it with a text, so a null never
     * matches.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun freeEpisodeResumesAtTheLastPositionAndTheNextFollows() {
        val user = TestApp.login("13700000901")
        val first = open(202)
        assertTrue(first.playing("/202/2021/1.m3u8"))
        assertEquals(0L, first.engine.position)
        // Moving to 95000 ms and finishing the screen reports the position; the server keeps
        // seconds, so the history reads 95.
        first.engine.moveTo(95000)
        first.finish()
        assertTrue(TestApp.await { server.play.history[user.id]?.get(202)?.duration == 95 })

        val again = open(202)
        assertTrue(again.playing("/202/2021/1.m3u8"))
        // Reopening resumes from that history: 95 s comes back as 95000 ms.
        assertEquals(95000L, again.engine.position)
        // Seeking to the very end moves on to the next episode, 2.m3u8, which starts from 0.
        again.engine.moveTo(again.engine.duration)
        assertTrue(again.playing("/202/2021/2.m3u8"))
        assertEquals(0L, again.engine.position)
    }

    @Test
    fun vipEpisodeStopsForNonVipAndPlaysForVip() {
        TestApp.login("13700000902")
        val a = open(203)
        // For a user without VIP, the charge layout appears and the engine is left paused rather
        // than stopped.
        assertTrue(TestApp.await { a.getCurPlay().mChargeLayout.visibility == View.VISIBLE })
        assertEquals(GSYVideoManager.STATE_PAUSE, a.engine.state)
        assertEquals("收费视频，试看30秒", a.getCurPlay().mTrySeek.text.toString())
        // mCharge_3 opens VipPayActivity for a result, with type vip.
        a.getCurPlay().mCharge_3.performClick()
        val pay = shadowOf(a).nextStartedActivityForResult
        assertEquals(VipPayActivity::class.java.name, pay.intent.component!!.className)
        assertEquals("vip", pay.intent.getStringExtra("type"))

        // the pay page answers unpaid; the test makes the user VIP on the server
        server.account.byTel("13700000902")!!.vip = 1
        // Even a cancelled result makes the screen reload the video data, and the reloaded data
        // carries vip 1 from the server.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_CANCELED, null)
        assertTrue(TestApp.await { a.mVideoData.user.vip == 1 })
        a.click(R.id.player_start)
        // 120000 ms is well past the 30-second trial, so playing there shows the limit is lifted.
        a.engine.moveTo(120000)
        assertTrue(a.engine.isPlaying)
        assertEquals(View.GONE, a.getCurPlay().mChargeLayout.visibility)
    }

    @Test
    fun coinEpisodeIsRefusedWithoutCoinsAndBoughtWithThem() {
        TestApp.login("13700000903")
        val account = server.account.byTel("13700000903")!!
        val a = open(103)
        assertTrue(a.playing("/103/1031/1.m3u8"))
        // 29000 ms is inside the 30-second trial and keeps playing; 30000 ms reaches the limit and
        // pauses.
        a.engine.moveTo(29000)
        assertTrue(a.engine.isPlaying)
        a.engine.moveTo(30000)
        assertEquals(GSYVideoManager.STATE_PAUSE, a.engine.state)
        assertEquals(View.VISIBLE, a.getCurPlay().mChargeLayout.visibility)

        // Opens the purchase popup and confirms it; the confirm button is in the popup's content
        // view, not in the activity's views.
        fun buy() {
            a.getCurPlay().mCharge_3.performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.dialogTitle_submit).performClick()
        }
        buy()
        assertTrue(TestApp.await { toast() == "金币不足" })
        // With 8 coins the purchase succeeds and 3 remain, so this episode costs 5.
        account.cion = 8
        buy()
        assertTrue(TestApp.await { toast() == "购买成功" })
        assertEquals(3, account.cion)
        // The first episode of the first source is marked bought in the reloaded video data.
        assertTrue(TestApp.await { a.mVideoData.play[0].ji[0].is_buy == 1 })
        a.click(R.id.player_start)
        a.engine.moveTo(60000)
        assertTrue(a.engine.isPlaying)
    }

    @Test
    fun sourceChoiceTakesEffectAndAHostOutsideTheWhitelistIsBlocked() {
        val a = open(201)
        assertTrue(a.playing("/201/2011/1.m3u8"))
        val sources = a.findViewById<RadioGroup>(R.id.rg_source)
        // Checking the second radio switches the source, so the path moves from 2011 to 2012.
        sources.check(sources.getChildAt(1).id)
        assertTrue(a.playing("/201/2012/1.m3u8"))

        val episodes = a.findViewById<RecyclerView>(R.id.layout_anthology)
        // The result is not asserted; if the second row never lays out, the click below fails
        // instead.
        TestApp.await { episodes.childCount == 2 }
        episodes.getChildAt(1).performClick()
        // Episode 2 of this source is on a host outside the whitelist: the tips view shows, the
        // URL is reported to the server and nothing plays.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.v_white_list_tips).visibility)
        assertTrue(TestApp.await { "http://cdn.partner.example/201/2/2.m3u8" in server.play.reported })
        assertTrue(!a.engine.isPlaying)
    }

    @Test
    fun sentDanmakuReachesASecondViewer() {
        TestApp.login("13700000904")
        val viewer = open(401)
        assertTrue(viewer.playing("/401/4011/1.m3u8"))
        // A second screen for the same video, kept as a controller so that it can be rotated.
        val screen = screen(401)
        assertTrue(screen.get().playing("/401/4011/1.m3u8"))
        // turned to landscape, the screen (which handles the change itself) shows the player's danmaku box
        screen.configurationChange(Configuration(screen.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // Idles the main looper for 600 ms so that work posted after the rotation runs before
        // mBarText is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val sender = screen.get()
        assertEquals(View.VISIBLE, sender.getCurPlay().mBarText.visibility)
        // The danmaku is sent at the 5 s mark, the same time the list entry added below uses.
        sender.engine.moveTo(5000)
        sender.getCurPlay().mBarText.setText("这段好看")
        sender.getCurPlay().mSendBar.performClick()
        assertTrue(TestApp.await { toast() == "发送成功" })
        // live, through the socket relay
        assertTrue(TestApp.await { viewer.getCurPlay().mTank.items.any { it.text.toString() == "这段好看" } })

        // and from the list, at its time, for a viewer who opens the episode later; one without a colour shows too
        server.play.barrages.values.first { l -> l.any { it["text"] == "这段好看" } } += mapOf("text" to "没有颜色", "time" to 5, "color" to "")
        val later = open(401)
        assertTrue(later.playing("/401/4011/1.m3u8"))
        // Clearing mTank first means the items counted after the seek come from the list at 5 s,
        // not from anything shown earlier.
        later.getCurPlay().mTank.clear()
        later.engine.moveTo(5000)
        assertTrue(later.getCurPlay().mTank.items.map { it.text.toString() }.containsAll(listOf("这段好看", "没有颜色")))
    }

    @Test
    fun favouriteToggles() {
        val user = TestApp.login("13700000905")
        val a = open(302)
        val collect = a.findViewById<TextView>(R.id.tv_det_collect)
        // Waits for the video data to load, so the label is read in its real starting state.
        assertTrue(TestApp.await { a.mVideoData.name == "厨房大作战" })
        assertEquals("收藏", collect.text)
        collect.performClick()
        assertTrue(TestApp.await { collect.text == "已收藏" })
        assertTrue("vod/302" in server.play.favourites[user.id]!!)
        // player_collect toggles the same favourite as tv_det_collect, and the label follows it;
        // the server keys the favourite as vod/302.
        a.click(R.id.player_collect)
        assertTrue(TestApp.await { collect.text == "收藏" })
        assertTrue("vod/302" !in server.play.favourites[user.id]!!)
    }

    @Test
    fun shareHandsOutTheShareText() {
        val a = open(302)
        assertTrue(a.playing("/302/3021/1.m3u8"))
        a.click(R.id.tv_share)
        val chooser = shadowOf(a).nextStartedActivity
        // The chooser wraps the send intent in EXTRA_INTENT; its text starts with share_text,
        // contains the video name and ends with ?vid=302.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(a.mVideoData.share_text) && "厨房大作战" in text && text.endsWith("?vid=302"))
        a.click(R.id.player_share)
        // The player's own share button goes through a chooser too; it is awaited because the
        // start can come later.
        assertTrue(TestApp.await { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
    }

    @Test
    fun castingSendsTheEpisodeUrlToTheRenderer() {
        val a = open(302)
        assertTrue(a.playing("/302/3021/1.m3u8"))
        a.click(R.id.player_cast)
        assertTrue(TestApp.await { shadowOf(a).peekNextStartedActivity() != null })
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(MiracastActivity::class.java.name, intent.component!!.className)
        // MiracastActivity is built from the recorded intent, and its device list is expected to
        // hold exactly one renderer.
        val cast = Robolectric.buildActivity(MiracastActivity::class.java, intent).setup().get()
        val devices = cast.findViewById<RecyclerView>(R.id.rv_device)
        assertTrue(TestApp.await { devices.childCount == 1 })
        devices.getChildAt(0).findViewById<View>(R.id.btn_connect).performClick()
        // MultiPointController.sent holds the commands sent to the renderer; the last one must be
        // a play command ending with the episode's media URL on the server.
        assertTrue(MultiPointController.sent.last().startsWith("play ") && MultiPointController.sent.last().endsWith(server.url + "media/302/3021/1.m3u8"))
        cast.findViewById<View>(R.id.tv_stop).performClick()
        assertTrue(MultiPointController.sent.last().startsWith("stop "))
    }

    @Test
    fun episodeAndSpeedChoicesTakeEffect() {
        val a = open(202)
        assertTrue(a.playing("/202/2021/1.m3u8"))
        a.click(R.id.player_chapter)
        assertTrue(TestApp.await { shadowOf(a).peekNextStartedActivityForResult() != null })
        val chapters = shadowOf(a).nextStartedActivityForResult
        // Kept as a controller so that its result intent can be read after the row is clicked.
        val picker = Robolectric.buildActivity(VideoSourceChapterActivity::class.java, chapters.intent).setup()
        val list = picker.get().findViewById<RecyclerView>(R.id.recyclerview)
        TestApp.await { list.childCount == 3 }
        // The third row answers index 2, which the details screen turns into episode 3.m3u8.
        list.getChildAt(2).performClick()
        assertEquals(2, shadowOf(picker.get()).resultIntent.getIntExtra("index", -1))
        shadowOf(a).receiveResult(chapters.intent, Activity.RESULT_OK, shadowOf(picker.get()).resultIntent)
        assertTrue(a.playing("/202/2021/3.m3u8"))

        a.click(R.id.player_speed)
        assertTrue(TestApp.await { shadowOf(a).peekNextStartedActivityForResult() != null })
        val speeds = shadowOf(a).nextStartedActivityForResult
        val speed = Robolectric.buildActivity(VideoSpeedActivity::class.java, speeds.intent).setup().get()
        // Checking rb_4 sets the result straight away, with no confirm click, and the details
        // screen applies it as speed 1.5.
        speed.findViewById<RadioGroup>(R.id.rg_view).check(R.id.rb_4)
        shadowOf(a).receiveResult(speeds.intent, Activity.RESULT_OK, shadowOf(speed).resultIntent)
        assertEquals(1.5f, a.engine.speed)
    }

    @Test
    fun allEpisodesBlocksPaidEpisodesForNonVip() {
        val a = open(201)
        assertTrue(a.playing("/201/2011/1.m3u8"))
        a.click(R.id.tv_more_chapter)
        val more = shadowOf(a).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(VideoChapterActivity::class.java, more.intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        TestApp.await { list.childCount == 4 }
        // Row 2 is a VIP episode, so it is refused with a toast for this anonymous viewer; row 1
        // is free and answers index 1.
        list.getChildAt(2).performClick()
        assertEquals("本集为VIP观看", toast())
        list.getChildAt(1).performClick()
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("index", -1))
    }

    @Test
    fun oneEpisodeDownloadsAndThenPlaysOffline() {
        val a = open(202)
        assertTrue(a.playing("/202/2021/1.m3u8"))
        a.click(R.id.tv_download)
        val screen = Robolectric.buildActivity(VideoDownloadActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerview)
        fun cell() = grid.findViewHolderForAdapterPosition(0)?.itemView
        // The first cell binds after layout, so it is polled before tv_info is clicked to start
        // its download.
        assertTrue(TestApp.awaitUi { cell() != null })
        cell()!!.findViewById<View>(R.id.tv_info).performClick()
        assertTrue(TestApp.awaitUi { cell()!!.findViewById<TextView>(R.id.item_state).text.toString() == "下载中" })
        val app = RuntimeEnvironment.getApplication()
        // The download is asked for as a service start; the test builds M3u8DownLoadService from
        // that recorded intent and gives it one start command.
        Robolectric.buildService(M3u8DownLoadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Waits until the database's download state for the first episode's playurl reaches 2.
        assertTrue(TestApp.await { SqlDataUtils.selectDownloadState(a.mVideoData.play[0].ji[0].playurl) == 2 })

        // 查看下载列表 -> 已完成 -> the video's episodes
        screen.findViewById<View>(R.id.tv_show_load).performClick()
        val downloads = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        downloads.findViewById<View>(R.id.rb_complete).performClick()
        // Of the download screen's fragments, picks the one whose type argument is complete.
        val done = downloads.supportFragmentManager.fragments.first { it.requireArguments().getString("type") == "complete" }.requireView()
        assertTrue(TestApp.awaitUi { TestApp.views(done).any { it.id == R.id.itemShelf_root } })
        TestApp.views(done).first { it.id == R.id.itemShelf_root }.performClick()
        val module = Robolectric.buildActivity(DownloadModuleActivity::class.java, shadowOf(downloads).nextStartedActivity).setup().get()
        assertTrue(TestApp.awaitUi { TestApp.views(module.findViewById(R.id.recyclerview)).any { it is TextView && it.text.toString() == "下载完成" } })
        // SqlDataUtils holds a single row here, and its vodUrl is what reopening video 202 plays,
        // so offline playback uses the downloaded file.
        val local = SqlDataUtils.getVideoListById(1, 2021).single().vodUrl
        assertTrue(open(202).playing(local))
    }
}
