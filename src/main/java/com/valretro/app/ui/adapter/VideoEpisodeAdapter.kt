package com.valretro.app.ui.adapter

import android.app.Activity
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener

/** 播放器内的选集 */
class VideoEpisodeAdapter(context: Activity, mList: MutableList<VideoChapterBean>, index: Int, onClick: OnRecyclerViewClickListener) :
    VideoChapterAdapter(context, mList, onClick, index)
