/*
 * Plays a downloaded video with a VideoView. The record is looked up by the playId extra, its
 * stored local path is played, and its name is shown as the title.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils
import android.widget.TextView
import android.widget.VideoView
import java.io.File

/**
 * 播放已下载的视频 (playId: 下载记录的 vid)
 */
class SimplePlayer : BaseActivity() {
    override fun getStateView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_player)
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        // A missing extra looks up id 0.
        val video = SqlDataUtils.selectVideoById(intent.getIntExtra("playId", 0))
        // A missing record and a missing file both end the screen with a toast, so setVideoPath is
        // only reached for a path that existed at this check.
        if (video == null || !File(video.vodUrl).exists()) {
            ToastUtils.showMessage(mActivity, "视频文件不存在")
            finish()
            return
        }
        findViewById<TextView>(R.id.top_title).text = video.vodName
        findViewById<VideoView>(R.id.video_player).setVideoPath(video.vodUrl)
        findViewById<VideoView>(R.id.video_player).start()
    }

    /**
     * Only the back button is wired to this handler.
     */
    override fun click(v: View?, arg: Int) {
        if (v!!.id == R.id.top_back) finish()
    }
}
