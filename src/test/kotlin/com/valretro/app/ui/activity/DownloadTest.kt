/*
 * Exercises the m3u8 download flow under Robolectric. VideoDownloadActivity's tv_all queues
 * service start requests, and runServices plays the system by running M3u8DownLoadService with
 * them. Results are checked in SqlDataUtils' records, in the segment and playlist files on disk,
 * and on DownloadActivity, DownloadModuleActivity and SimplePlayer. chapters rebuilds the episode
 * list from the stub server's catalogue so that the play URLs are ones the server serves. A queued
 * request does nothing until runServices runs it, so the order of clicks and runs decides what
 * downloads.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.download.manager.M3u8DownLoadService
import com.google.gson.Gson
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.views
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.ui.adapter.VideoDownLoadAdapter
import com.valretro.app.ui.fragment.DownloadActivity
import com.valretro.app.ui.fragment.FragmentDownloadRecord
import com.valretro.app.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.Serializable

/** Episodes downloaded as m3u8 with their segments, the download lists, offline play, delete, pause and resume. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val server = TestApp.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The first row of a download list, found by its root id among every view under the list.
     */
    private fun firstItem(rv: View) = views(rv).first { it.id == R.id.itemShelf_root }

    /** A source's episodes as VideoDetailsActivity passes them, with the play URLs the server's catalogue names. */
    private fun chapters(vid: Int, zid: Int): ArrayList<VideoChapterBean> {
        // Finds the video by vid, then the source by id inside its play array; first fails if
        // either is absent.
        val video = server.catalogue["videos"].asJsonArray.map { it.asJsonObject }.first { it["vid"].asInt == vid }
        val ji = video["play"].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == zid }["ji"].asJsonArray
        // Each episode object is copied before it is edited, so the catalogue itself never gains a
        // playurl.
        return ArrayList(ji.map { it.asJsonObject.deepCopy() }.onEach {
            // Fills the catalogue's template: for vid 101, zid 1011 and an episode with id 1,
            // {vid}, {zid} and {jid} become 101, 1011 and 1.
            it.addProperty("playurl", server.catalogue["playurl"].asString.replace("{vid}", "$vid").replace("{zid}", "$zid").replace("{jid}", "${it["id"]}"))
        }.map { Gson().fromJson(it, VideoChapterBean::class.java) })
    }

    /** VideoDetailsActivity's tv_download. */
    private fun openDownload(vid: Int, zid: Int, down: Int) = Robolectric.buildActivity(VideoDownloadActivity::class.java,
        Intent(app, VideoDownloadActivity::class.java).putExtra("chapterBean", chapters(vid, zid) as Serializable).putExtra("index", 0)
            .putExtra("videoPic", "").putExtra("sourceId", zid).putExtra("videoName", "v$vid").putExtra("down", down)).setup().get()

    /** The system's part: runs the download services the app asked for (the last one only, or all). */
    private fun runServices(onlyLast: Boolean = false) {
        // nextStartedService hands out one recorded request per call and null when none are left,
        // so this drains them all.
        val intents = generateSequence { shadowOf(app).nextStartedService }.toList()
        // With onlyLast, the earlier requests are drained but never run.
        for (intent in if (onlyLast) intents.takeLast(1) else intents)
            // create and then startCommand hand the intent to the service as a startService call
            // would.
            Robolectric.buildService(M3u8DownLoadService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun downloadPlayAndDelete() {
        val url = chapters(101, 1011)[0].playurl
        openDownload(101, 1011, 0).findViewById<View>(R.id.tv_all).performClick()
        runServices()
        // The record for the first episode's URL reaches state 2 once its download has finished.
        assertTrue(TestApp.await { SqlDataUtils.selectDownloadState(url) == 2 })
        // The first argument matches the list type: 1 for finished, as in the finished list's
        // intent below, and 2 for the downloading list.
        val record = SqlDataUtils.getVideoListById(1, 1011).first { it.jid == 1 }
        val dir = File(record.vodUrl).parentFile!!
        // Files are kept under the app's private files dir.
        assertTrue(dir.path.startsWith(app.filesDir.path))
        // Every segment the server serves is saved as a .ts file.
        assertEquals(server.media.segments, dir.list()!!.count { it.endsWith(".ts") })
        assertEquals(String(server.files["media/101/1011/1/0.ts"]!!.second), File(dir, "0.ts").readText())
        // The saved playlist names its segments by local file name, so it plays from disk.
        assertEquals("0.ts", File(record.vodUrl).readLines().first { !it.startsWith("#") })

        // FragmentHome iv_download -> the finished list -> the video's episodes -> SimplePlayer
        val downloads = Robolectric.buildActivity(DownloadActivity::class.java, Intent(app, DownloadActivity::class.java)).setup().get()
        val rv = downloads.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(TestApp.await { views(rv).any { it.id == R.id.itemShelf_root } })
        firstItem(rv).performClick()
        val moduleIntent = shadowOf(downloads).nextStartedActivity
        // The finished list opens the module with type 1.
        assertEquals(1, moduleIntent.getIntExtra("type", 0))
        val module = Robolectric.buildActivity(DownloadModuleActivity::class.java, moduleIntent).setup().get()
        val list = module.findViewById<RecyclerView>(R.id.recyclerview)
        TestApp.await { views(list).any { it.id == R.id.itemShelf_root } }
        assertEquals("下载完成", firstItem(list).findViewById<TextView>(R.id.item_state).text.toString())
        firstItem(list).performClick()
        val player = Robolectric.buildActivity(SimplePlayer::class.java, shadowOf(module).nextStartedActivity).setup().get()
        // The player is given the local playlist path, not the remote URL.
        assertEquals(record.vodUrl, shadowOf(player.findViewById<VideoView>(R.id.video_player)).videoPath)

        // edit, choose, delete, confirm
        module.findViewById<View>(R.id.top_right1_text).performClick()
        // In edit mode the tap selects the row instead of playing it.
        firstItem(list).performClick()
        module.findViewById<View>(R.id.tv_delete).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.dialogTitle_submit).performClick()
        // Confirming removes the episode's folder and resets its record to state 0.
        assertFalse(dir.exists())
        assertEquals(0, SqlDataUtils.selectDownloadState(url))
        // back on the finished list: it is empty now, and shows no row
        shadowOf(downloads).receiveResult(moduleIntent, Activity.RESULT_OK, null)
        assertTrue(TestApp.awaitUi { views(rv).none { it.id == R.id.itemShelf_root } })
    }

    @Test
    fun aDeleteOnTheDownloadingListKeepsItsModeAndClosingLetsGoOfTheReceivers() {
        openDownload(302, 3021, 1).findViewById<View>(R.id.tv_all).performClick() // down=1: listed at once
        val screen = Robolectric.buildActivity(DownloadActivity::class.java, Intent(app, DownloadActivity::class.java).putExtra("index", 1)).setup()
        // The page with mType 2 is the one this test deletes from.
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<FragmentDownloadRecord>().first { it.mType == 2 }
        val rv = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(TestApp.awaitUi { views(rv).any { it.id == R.id.itemShelf_root } })
        screen.get().findViewById<View>(R.id.top_right1_text).performClick() // 编辑
        assertTrue(TestApp.await { page.requireView().findViewById<View>(R.id.edit_layout_layout).visibility == View.VISIBLE })
        firstItem(rv).performClick()
        page.requireView().findViewById<View>(R.id.tv_delete).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.dialogTitle_submit).performClick()
        // After the delete, the adapter is still in mode 2.
        assertEquals(2, (rv.adapter as VideoDownLoadAdapter).mType)
        // Taking the screen down to destroy must unregister every receiver for com.mine.download.
        screen.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction("com.mine.download") })
    }

    @Test
    fun downloadAllShowsItsProgressInTheListAndATapPauses() {
        openDownload(302, 3021, 1).findViewById<View>(R.id.tv_all).performClick()
        val module = Robolectric.buildActivity(DownloadModuleActivity::class.java,
            Intent(app, DownloadModuleActivity::class.java).putExtra("videoId", 3021).putExtra("type", 2)).setup().get()
        val list = module.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as VideoDownLoadAdapter
        // Runs only the newest start request.
        runServices(onlyLast = true)
        // the running episode's row shows its count (下载中 with the segments loaded) once the download reports it
        fun row() = adapter.list!!.indexOfFirst { it.loadNumber >= 1 }.takeIf { it >= 0 }?.let { list.findViewHolderForAdapterPosition(it)?.itemView }
        assertTrue(TestApp.awaitUi { row()?.findViewById<TextView>(R.id.item_state)?.text?.toString() == "下载中" })
        row()!!.performClick()
        // The tap on a running row pauses it, as the toast shows.
        assertEquals("暂停下载", ShadowToast.getTextOfLatestToast())
        // Gives the main looper and the download thread about 300 ms so that the stopped task
        // settles before the test ends.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } // the task stops
    }

    @Test
    fun pauseAndResume() {
        val url = chapters(202, 2021)[0].playurl
        openDownload(202, 2021, 1).findViewById<View>(R.id.tv_all).performClick() // down=1: the episodes are listed at once
        // Draining the requests without running them means nothing downloads until a row is
        // tapped.
        generateSequence { shadowOf(app).nextStartedService }.toList() // not started yet
        val module = Robolectric.buildActivity(DownloadModuleActivity::class.java,
            Intent(app, DownloadModuleActivity::class.java).putExtra("videoId", 2021).putExtra("type", 2)).setup().get()
        val list = module.findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as VideoDownLoadAdapter
        // All three episodes are listed before any of them has started.
        assertEquals(3, adapter.itemCount)
        fun row0() = list.findViewHolderForAdapterPosition(0)!!.itemView
        row0().performClick() // 继续下载
        runServices(onlyLast = true)
        // The test waits for at least two segments, so the pause lands part way through the
        // download.
        assertTrue(TestApp.await { adapter.list!![0].loadNumber >= 2 })
        row0().performClick() // 暂停下载
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } // the task stops
        val paused = SqlDataUtils.getVideoListById(2, 2021).first { it.jid == 1 }
        val dir = File(paused.vodUrl).parentFile!!
        // Paused part way: at least 2 segments and fewer than the full count.
        assertTrue(paused.loadNumber in 2 until server.media.segments)
        // The disk holds one .ts file per segment that the record counts as loaded.
        assertEquals(paused.loadNumber, dir.list()!!.count { it.endsWith(".ts") })
        // The record stays in state 1 while paused.
        assertEquals(1, SqlDataUtils.selectDownloadState(url))

        // a segment under way when paused still reports: the row shows 下载中 again, and a tap pauses it first
        if (adapter.list!![0].downState == 1) row0().performClick()
        row0().performClick() // 继续下载
        runServices(onlyLast = true)
        // Resuming finishes the download and moves the episode into list 1 with every segment.
        assertTrue(TestApp.await { SqlDataUtils.selectDownloadState(url) == 2 })
        assertEquals(server.media.segments, dir.list()!!.count { it.endsWith(".ts") })
        assertEquals(server.media.segments, SqlDataUtils.getVideoListById(1, 2021).first { it.jid == 1 }.loadNumber)
        // the finished row's holder bound again to a waiting episode shows that episode's progress bar
        val h = list.findViewHolderForAdapterPosition(0) as VideoDownLoadAdapter.ViewHolder
        adapter.onBindViewHolder(h, 0)
        // Row 0 is finished, so its progress bar is hidden.
        assertEquals(View.INVISIBLE, h.sbDownload.visibility)
        adapter.onBindViewHolder(h, 1)
        // Rebinding the same holder to row 1 must make the bar visible again, so a recycled
        // finished row does not leave it hidden.
        assertEquals(View.VISIBLE, h.sbDownload.visibility)
    }
}
