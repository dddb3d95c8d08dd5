// Stands in for the in-house m3u8 download module's service (com.download.manager.M3u8DownLoadService):
// each start names one playlist URL, which the manager downloads or resumes.
package com.download.manager

import android.app.Service
import android.content.Intent
import android.os.IBinder

class M3u8DownLoadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra(URL_VALE)?.let { M3u8DownLoadManager.getInstance().start(this, it) }
        return START_NOT_STICKY
    }

    companion object {
        const val URL_VALE = "m3u8_url"
    }
}
