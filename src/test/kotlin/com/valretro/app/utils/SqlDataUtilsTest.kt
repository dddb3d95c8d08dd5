/*
 * Exercises SqlDataUtils against the Robolectric app database: download rows stored through
 * addLoadVideo, search history, and play time and path updates. The assertions show rows are
 * matched by vodNetworkUrl with the query string dropped, so signed and bare urls name one
 * download.
 */
package com.valretro.app.utils

import android.database.sqlite.SQLiteDatabase
import com.valretro.app.bean.VideoLoadBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqlDataUtilsTest {
    private val a = "http://cdn.test/a/index.m3u8"
    private val b = "http://cdn.test/b/index.m3u8"

    private fun add(url: String, zid: Int, jid: Int, path: String = "") {
        val video = VideoLoadBean()
        video.vodNetworkUrl = url
        video.zid = zid
        video.jid = jid
        video.vodName = "片名  第${jid}集"
        video.vodUrl = path
        SqlDataUtils.addLoadVideo(video)
    }

    @Test
    fun downloadStatesAndCounts() {
        assertEquals(0, SqlDataUtils.selectDownloadState(a))
        add("$a?sign=1", 7, 1)
        add(b, 7, 2)
        add(b, 7, 2)
        add("http://cdn.test/c.m3u8", 8, 1)
        // a was stored with ?sign=1 yet the bare url finds it, and zid 7 counts a and b once each
        // although b was added twice.
        assertEquals(1, SqlDataUtils.selectDownloadState(a))
        assertEquals(2, SqlDataUtils.selectDownloadNum(7))

        // With two files expected, each updateLoadNumber returns the new loaded count; the state
        // reads 1 after one file and 2 once the count reaches two.
        SqlDataUtils.updateFileNumber(a, 2)
        assertEquals(1, SqlDataUtils.updateLoadNumber(a))
        assertEquals(1, SqlDataUtils.selectDownloadState("$a?sign=2"))
        assertEquals(2, SqlDataUtils.updateLoadNumber(a))
        assertEquals(2, SqlDataUtils.selectDownloadState(a))

        // The urls come back bare, without the ?sign=1 that a was added with.
        assertEquals(listOf(a), SqlDataUtils.getVideoListById(1, 7).map { it.vodNetworkUrl })
        assertEquals(listOf(b), SqlDataUtils.getVideoListById(2, 7).map { it.vodNetworkUrl })
        assertEquals(listOf(7), SqlDataUtils.getVideoModuleList(1).map { it.zid })
        assertEquals(setOf(7, 8), SqlDataUtils.getVideoModuleList(2).map { it.zid }.toSet())
        assertEquals(1, SqlDataUtils.selectChapterNumById(2, 7))

        // Removing b's row by vid leaves a under zid 7; deleting by zid then clears 7 but leaves
        // 8.
        SqlDataUtils.deleteVidLoad(SqlDataUtils.getVideoListById(2, 7)[0].vid.toInt())
        assertEquals(1, SqlDataUtils.selectDownloadNum(7))
        SqlDataUtils.deleteVidLoadByZid(7)
        assertEquals(0, SqlDataUtils.selectDownloadNum(7))
        assertEquals(1, SqlDataUtils.selectDownloadNum(8))
    }

    @Test
    fun searchHistoryDeduplicatedAndClearedByType() {
        SqlDataUtils.addSeekRecord("海贼王", "video")
        SqlDataUtils.addSeekRecord("火影", "video")
        SqlDataUtils.addSeekRecord("海贼王", "video")
        SqlDataUtils.addSeekRecord("海贼王", "book")
        // Re-adding 海贼王 neither duplicates nor moves it, and the book entry is kept apart from the
        // video list.
        assertEquals(listOf("海贼王", "火影"), SqlDataUtils.selectRecordByType("video"))
        SqlDataUtils.deleteRecordByType("video")
        assertEquals(emptyList<String>(), SqlDataUtils.selectRecordByType("video"))
        assertEquals(listOf("海贼王"), SqlDataUtils.selectRecordByType("book"))
    }

    @Test
    fun playTimeAndPathByUrl() {
        add(a, 7, 1)
        SqlDataUtils.updateLoadPath("$a?sign=1", "/files/videoCache/a/local.m3u8")
        SqlDataUtils.updateFileNumber(a, 1)
        // With one file expected and none loaded the path reads empty; after one updateLoadNumber
        // the stored path comes back.
        assertEquals("", SqlDataUtils.selectVideoPath(a))
        SqlDataUtils.updateLoadNumber(a)
        assertEquals("/files/videoCache/a/local.m3u8", SqlDataUtils.selectVideoPath("$a?sign=2"))

        SqlDataUtils.updatePlayTime("$a?sign=3", 95)
        // No getter for playTime is used, so the row is read straight from app_data.db, by the
        // bare url although the update named ?sign=3.
        val path = RuntimeEnvironment.getApplication().getDatabasePath("app_data.db").path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT playTime FROM video_load WHERE vodNetworkUrl = ?", arrayOf(a)).use {
                it.moveToFirst()
                assertEquals(95, it.getInt(0))
            }
        }
    }
}
