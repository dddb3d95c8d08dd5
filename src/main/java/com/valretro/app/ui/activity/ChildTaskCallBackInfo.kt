/*
 * Receives download events for one resumed video, keyed by its m3u8 URL: each event updates the
 * local record through SqlDataUtils and mirrors the value into the shared bean. Progress events go
 * to whichever page holds the download_details handler.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.os.Message
import com.download.manager.interfaces.OnDownLoadTaskCallBack
import com.valretro.app.bean.VideoLoadBean
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils

/**
 * 下载管理页继续下载时的回调: 写入本地记录, 进度通知页面(3001)
 */
class ChildTaskCallBackInfo(private val activity: DownloadModuleActivity, private val bean: VideoLoadBean) : OnDownLoadTaskCallBack {
    override fun onM3u8SaveFile(m3U8Url: String, url: String, filePath: String, isInitial: Boolean) {
        SqlDataUtils.updateLoadPath(m3U8Url, filePath)
        bean.vodUrl = filePath
    }

    override fun onLoadTsDuration(m3U8Url: String, url: String, duration: Int) {
        SqlDataUtils.updateFileNumber(m3U8Url, duration)
        bean.fileNumber = duration
    }

    override fun onLoadTsProgress(m3U8Url: String, url: String, progress: Int, fileSie: Double) {
        // A fresh bean carrying only jid and the updated load count is serialized into the
        // message, so the receiver never sees the shared bean.
        val video = VideoLoadBean()
        video.jid = bean.jid
        video.loadNumber = SqlDataUtils.updateLoadNumber(m3U8Url)
        val message = Message.obtain()
        message.what = 3001
        message.data = Bundle().apply { putSerializable("video", video) }
        QUtils.handlers["download_details"]?.sendMessage(message)
    }

    override fun onDownLoadError(m3U8Url: String, url: String, msg: Boolean) {
        ToastUtils.showMessage(activity, "下载失败")
    }
}
