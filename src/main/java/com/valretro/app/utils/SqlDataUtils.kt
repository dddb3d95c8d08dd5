/*
 * Keeps one SQLite database of five tables behind helpers that all go through db, which opens the
 * database in write mode through a helper bound to the current application. query runs raw SQL
 * with its arguments turned into strings, maps each row with the given lambda and closes the
 * cursor. Video rows are keyed by their network URL with any query string removed by key(), so two
 * addresses that differ only after "?" share one row. Download completion is decided in SQL by the
 * COMPLETE expression, which the state, list and path queries reuse.
 */
package com.valretro.app.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.valretro.app.bean.Book
import com.valretro.app.bean.BookBean
import com.valretro.app.bean.ChapterCacheBean
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.ui.base.MyApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 本地数据库: 阅读记录 (shelf), 小说/漫画缓存 (cache_book, cache_chapter), 视频下载 (video_load), 搜索记录 (search_record)
 * 视频地址一律按 "?" 之前的部分存取
 */
object SqlDataUtils {
    /**
     * The schema is version 1, and onUpgrade does nothing.
     */
    private class Helper(val context: Context) : SQLiteOpenHelper(context, "app_data.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // id is UNIQUE, so saveShelf's REPLACE deletes and re-inserts a book's row. The new
            // rowid puts that book first under ORDER BY rowid DESC.
            db.execSQL("CREATE TABLE shelf(id INTEGER UNIQUE, name TEXT, book_img TEXT, new_chapter TEXT, addTime TEXT, type INTEGER)")
            db.execSQL("CREATE TABLE cache_book(b_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT, book_img TEXT, book_read_type INTEGER, addTime TEXT)")
            db.execSQL("CREATE TABLE cache_chapter(id INTEGER PRIMARY KEY AUTOINCREMENT, b_id INTEGER, bookId INTEGER, chapterId INTEGER, c_name TEXT, c_index INTEGER, url TEXT)")
            // vodNetworkUrl is UNIQUE, so addLoadVideo's IGNORE keeps the first row for an
            // address. The counters start at 0.
            db.execSQL(
                "CREATE TABLE video_load(vid INTEGER PRIMARY KEY AUTOINCREMENT, zid INTEGER, jid INTEGER, vodName TEXT, vodPic TEXT, vodUrl TEXT," +
                        " vodNetworkUrl TEXT UNIQUE, fileNumber INTEGER DEFAULT 0, loadNumber INTEGER DEFAULT 0, playTime INTEGER DEFAULT 0)"
            )
            // The same word may appear once per type. REPLACE gives a repeated search a new rowid,
            // which lists it first.
            db.execSQL("CREATE TABLE search_record(word TEXT, type TEXT, UNIQUE(word, type))")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Null until db is first read.
     */
    private var helper: Helper? = null

    private val db: SQLiteDatabase
        get() {
            val app = MyApplication.getInstance()
            // The helper is rebuilt on the first call and whenever getInstance returns a different
            // object from the one it was built with, compared by identity.
            if (helper?.context !== app) helper = Helper(app)
            return helper!!.writableDatabase
        }

    /** 下载完成: 分片已全部下载 */
    private const val COMPLETE = "fileNumber > 0 AND loadNumber >= fileNumber"

    /**
     * For example, "x/v.m3u8?t=1" becomes "x/v.m3u8", and null becomes "".
     */
    private fun key(url: String?) = url?.substringBefore("?") ?: ""

    /**
     * Locale.US keeps the stored time in ASCII digits whatever the device locale.
     */
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    /**
     * Each argument goes through toString, so a null argument becomes the text "null". The cursor
     * is closed by use even when row throws.
     */
    private fun <T> query(sql: String, vararg args: Any?, row: (Cursor) -> T): MutableList<T> =
        db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            val list = mutableListOf<T>()
            while (c.moveToNext()) list.add(row(c))
            list
        }

    /**
     * A NULL column reads as "", and an unknown column name throws.
     */
    private fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""

    private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

    // 阅读记录 / 书架

    fun addShelf(book: Book) = saveShelf(book)

    /**
     * Adding and updating both upsert through saveShelf and refresh addTime.
     */
    fun updateShelf(book: Book) = saveShelf(book)

    private fun saveShelf(book: Book) {
        val values = ContentValues()
        values.put("id", book.id)
        values.put("name", book.name)
        values.put("book_img", book.pic)
        values.put("new_chapter", book.zName)
        values.put("addTime", now())
        // Every shelf row gets type 1, so selectReadHistory("1") returns all of them.
        values.put("type", 1)
        db.insertWithOnConflict("shelf", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** 最近的在前 */
    fun selectReadHistory(type: String): MutableList<BookBean> =
        query("SELECT * FROM shelf WHERE type = ? ORDER BY rowid DESC", type) { c ->
            book(c, "type").also { it.new_chapter = c.str("new_chapter") }
        }

    /** A shelf or cache row; [readType] is the column of its book_read_type. */
    private fun book(c: Cursor, readType: String): BookBean {
        // Shelf and cache rows share these columns, but shelf rows keep their read type in "type",
        // so the caller names that column.
        val book = BookBean()
        book.id = c.int("id")
        book.name = c.str("name")
        book.book_img = c.str("book_img")
        book.book_read_type = c.int(readType)
        book.addTime = c.str("addTime")
        return book
    }

    fun delReadShelf(id: Int) {
        // Removes the book's single shelf row, since id is unique there.
        db.delete("shelf", "id = ?", arrayOf("$id"))
    }

    // 小说/漫画缓存

    /** 返回缓存书的 b_id */
    fun addCacheBook(book: BookBean): Int {
        val values = ContentValues()
        values.put("id", book.id)
        values.put("name", book.name)
        values.put("book_img", book.book_img)
        values.put("book_read_type", book.book_read_type)
        values.put("addTime", now())
        // b_id is the table's INTEGER PRIMARY KEY and so equals the returned rowid. A failed
        // insert returns -1.
        return db.insert("cache_book", null, values).toInt()
    }

    /** 按书 id 查缓存书, 没有时 id 为 0 */
    fun selectCacheById(bookId: Int): BookBean =
        query("SELECT * FROM cache_book WHERE id = ?", bookId) { book(it, "book_read_type") }.firstOrNull() ?: BookBean()

    /** 返回缓存章节的 id */
    fun addCacheList(chapter: ChapterCacheBean): Int {
        val values = ContentValues()
        values.put("b_id", chapter.b_id)
        values.put("bookId", chapter.bookId)
        values.put("chapterId", chapter.chapterId)
        values.put("c_name", chapter.c_name)
        values.put("c_index", chapter.c_index)
        values.put("url", chapter.url)
        // Returns the new row's id, or -1 on failure.
        return db.insert("cache_chapter", null, values).toInt()
    }

    /** 缓存书籍的章节地址, 按章节顺序 */
    fun selectCacheUrls(bookId: Int): List<String> =
        query("SELECT url FROM cache_chapter WHERE bookId = ? ORDER BY c_index", bookId) { c -> c.str("url") }

    /**
     * A row value is never read, so any row with this chapterId means the chapter is cached.
     */
    fun selectComicCache(chapterId: Int): Boolean =
        query("SELECT id FROM cache_chapter WHERE chapterId = ?", chapterId) { true }.isNotEmpty()

    // 视频下载

    private fun video(c: Cursor): VideoLoadBean {
        val video = VideoLoadBean()
        // vid is an integer column but is read as text.
        video.vid = c.str("vid")
        video.zid = c.int("zid")
        video.jid = c.int("jid")
        video.vodName = c.str("vodName")
        video.vodPic = c.str("vodPic")
        video.vodUrl = c.str("vodUrl")
        video.vodNetworkUrl = c.str("vodNetworkUrl")
        // playTime is stored but not read into the bean.
        video.fileNumber = c.int("fileNumber")
        video.loadNumber = c.int("loadNumber")
        return video
    }

    /** 地址已有记录时只补上本地路径 */
    fun addLoadVideo(video: VideoLoadBean) {
        val values = ContentValues()
        values.put("zid", video.zid)
        values.put("jid", video.jid)
        values.put("vodName", video.vodName)
        values.put("vodPic", video.vodPic)
        values.put("vodUrl", video.vodUrl ?: "")
        values.put("vodNetworkUrl", key(video.vodNetworkUrl))
        // If a row for this address already exists, the insert is skipped, so its name, picture
        // and counters stay as they were.
        db.insertWithOnConflict("video_load", null, values, SQLiteDatabase.CONFLICT_IGNORE)
        // Worked case: a first call with an empty vodUrl creates the row, and a later call with a
        // path writes only vodUrl to that row.
        if (!video.vodUrl.isNullOrEmpty()) updateLoadPath(video.vodNetworkUrl, video.vodUrl)
    }

    /** 0 未下载, 1 下载中, 2 已完成 */
    fun selectDownloadState(playurl: String?): Int =
        query("SELECT $COMPLETE AS done FROM video_load WHERE vodNetworkUrl = ?", key(playurl)) { c ->
            if (c.int("done") == 1) 2 else 1
        }.firstOrNull() ?: 0

    /** 该片源的下载记录数 */
    fun selectDownloadNum(zid: Int): Int =
        query("SELECT COUNT(*) AS n FROM video_load WHERE zid = ?", zid) { it.int("n") }[0]

    /**
     * COMPLETE needs fileNumber above 0, so a row whose total is still 0 counts as unfinished even
     * when loadNumber is 0. For example, 10 of 10 is complete and 9 of 10 is not.
     */
    private fun typeWhere(type: Int) = if (type == 1) COMPLETE else "NOT ($COMPLETE)"

    /** type 1 已完成, 其它为未完成; 每个片源一条 */
    fun getVideoModuleList(type: Int): List<VideoLoadBean> =
        query("SELECT * FROM video_load WHERE ${typeWhere(type)} ORDER BY vid DESC") { video(it) }.distinctBy { it.zid }

    /**
     * Episodes come in jid order.
     */
    fun getVideoListById(type: Int, zid: Int): List<VideoLoadBean> =
        query("SELECT * FROM video_load WHERE zid = ? AND ${typeWhere(type)} ORDER BY jid", zid) { video(it) }

    /**
     * Counts the rows that getVideoListById returns.
     */
    fun selectChapterNumById(type: Int, zid: Int): Int = getVideoListById(type, zid).size

    /** 已下载分片数加一, 返回新值 */
    fun updateLoadNumber(url: String?): Int {
        // Increments in SQL and then reads the value back. An unknown address changes nothing and
        // returns 0.
        db.execSQL("UPDATE video_load SET loadNumber = loadNumber + 1 WHERE vodNetworkUrl = ?", arrayOf(key(url)))
        return query("SELECT loadNumber FROM video_load WHERE vodNetworkUrl = ?", key(url)) { it.int("loadNumber") }.firstOrNull() ?: 0
    }

    /** 分片总数 */
    fun updateFileNumber(url: String?, number: Int) {
        // Together with loadNumber, this total decides COMPLETE.
        update(url, "fileNumber", number)
    }

    fun updateLoadPath(url: String?, path: String?) {
        update(url, "vodUrl", path)
    }

    fun updatePlayTime(url: String?, seconds: Number) {
        // Stored as a Long, so any fraction of a second is dropped.
        update(url, "playTime", seconds.toLong())
    }

    private fun update(url: String?, column: String, value: Any?) {
        // The column name is put into the SQL text, and only the value and the address are bound.
        db.execSQL("UPDATE video_load SET $column = ? WHERE vodNetworkUrl = ?", arrayOf(value, key(url)))
    }

    /** 已下载完成的本地 m3u8 路径, 没有时为 "" */
    fun selectVideoPath(url: String?): String =
        query("SELECT vodUrl FROM video_load WHERE vodNetworkUrl = ? AND $COMPLETE", key(url)) { it.str("vodUrl") }.firstOrNull() ?: ""

    /**
     * Null when no row has this vid.
     */
    fun selectVideoById(vid: Int): VideoLoadBean? =
        query("SELECT * FROM video_load WHERE vid = ?", vid) { video(it) }.firstOrNull()

    fun deleteVidLoad(vid: Int) {
        db.delete("video_load", "vid = ?", arrayOf("$vid"))
    }

    fun deleteVidLoadByZid(zid: Int) {
        // Removes every episode row of the source.
        db.delete("video_load", "zid = ?", arrayOf("$zid"))
    }

    // 搜索记录: 同类型下去重, 最近的在前

    fun addSeekRecord(key: String, type: String) {
        val values = ContentValues()
        values.put("word", key)
        values.put("type", type)
        // An existing (word, type) pair is replaced, so it moves to the top of selectRecordByType.
        db.insertWithOnConflict("search_record", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Newest first by rowid.
     */
    fun selectRecordByType(type: String): MutableList<String> =
        query("SELECT word FROM search_record WHERE type = ? ORDER BY rowid DESC", type) { it.str("word") }

    fun deleteRecordByType(type: String) {
        // Clears the whole history for that type.
        db.delete("search_record", "type = ?", arrayOf(type))
    }
}
