/*
 * Downloads a comic's cached image URLs, looked up by the id extra, into numbered files under the
 * app's files directory. The downloads run on a plain background thread, and the service then
 * stops itself for that start id.
 */
package com.valretro.app.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.valretro.app.utils.Logger
import com.valretro.app.utils.SqlDataUtils
import java.io.File
import java.net.URL

/**
 * 漫画下载: 把加入缓存列表的章节图片下载到 files/comic/<漫画id>/
 */
class ComicDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives id 0, which is still queried and used as the folder
        // name.
        val id = intent?.getIntExtra("id", 0) ?: 0
        val urls = SqlDataUtils.selectCacheUrls(id)
        val dir = File(filesDir, "comic/$id")
        Thread {
            dir.mkdirs()
            urls.forEachIndexed { index, url ->
                val file = File(dir, "$index.jpg")
                if (!file.exists()) {
                    try {
                        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    } catch (e: Exception) {
                        // Removes a partial file so the next run retries it instead of skipping
                        // it.
                        file.delete()
                        Logger.i("ComicDownloadService", "下载失败 $url")
                    }
                }
            }
            // stopSelf(startId) stops the service only if no newer start has arrived since.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }
}
