/*
 * Shows a read-only detail screen for one video passed in the launching intent under "video", and
 * closes when the top area or close icon is tapped. onCreate inflates the layout, then initView
 * reads the video before setShowData renders it, so that order must hold.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.bean.VideoBean
import com.valretro.app.ui.base.BaseActivity

class VideoIntroduceActivity : BaseActivity() {
    var mVideo = VideoBean()
    override fun getStateView(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_introduce)
        initView()
        setShowData()

    }

    private fun initView() {
        findViewById<View>(R.id.top_view).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(MyClick())
        // The cast throws if the extra is missing or is not a VideoBean.
        mVideo = intent.getSerializableExtra("video") as VideoBean
    }

    private fun setShowData() {
        findViewById<TextView>(R.id.tv_name).text = mVideo.name
        findViewById<TextView>(R.id.tv_score).text = " ${mVideo.score}分"
        findViewById<TextView>(R.id.tv_play_num).text = "状态：${mVideo.state}"
        // Joins tags with "/" and appends the year, e.g. tags A and B with year 2020 give
        // "A/B/2020"; with no tags the text is "/2020".
        var str = ""
        for (item in mVideo.tags) {
            if (str == "") str = item
            else str += "/$item"
        }
        findViewById<TextView>(R.id.tv_state).text = str+ "/${mVideo.year}"
        findViewById<TextView>(R.id.tv_director).text = "导演：${mVideo.director}"
        findViewById<TextView>(R.id.tv_protagonist).text = "主演：${mVideo.actor}"
        findViewById<TextView>(R.id.tv_intro).text =mVideo.text
    }


    override fun click(v: View?, arg: Int) {
        // A null view throws here; only the close icon and top view finish the activity, and other
        // ids are ignored.
        when (v!!.id) {
            R.id.iv_close, R.id.top_view -> {
                finish()
            }
        }
    }

}
