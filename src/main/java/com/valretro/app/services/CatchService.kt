/*
 * Downloads chapter text for one book on a background thread, reading chapter indexes and URLs
 * from the local app_data.db table.
 */
package com.valretro.app.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.io.File
import java.net.URL

/**
 * 小说离线缓存：把 cache_chapter 里这本书各章的正文下载到 files/book/<书id>/<章序>.txt
 * (年费会员才能下载，由书籍详情页把关)
 */
class CatchService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val id = intent?.getIntExtra("id", 0) ?: 0
        Thread {
            val db = openOrCreateDatabase("app_data.db", MODE_PRIVATE, null)
            db.rawQuery("SELECT c_index, url FROM cache_chapter WHERE bookId = ? AND url != ''", arrayOf("$id")).use { c ->
                    while (c.moveToNext()) {
                        val file = File(filesDir, "book/$id/${c.getInt(0)}.txt")
                        // Existing files are skipped, so a later start fetches only missing
                        // chapters; a failed download is swallowed and the loop moves on.
                        if (file.exists()) continue
                        try {
                            file.parentFile!!.mkdirs()
                            file.writeBytes(URL(c.getString(1)).readBytes())
                        } catch (e: Exception) {
                        }
                    }
                }
            db.close()
            // stopSelf(startId) stops the service only if no newer start command has arrived, so
            // an overlapping run keeps it alive.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }
}
