package com.valretro.app.ui.adapter

import android.app.Activity
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener

/** 详情页横幅广告 (picx 图片, share_url 链接): 与首页横幅一样显示 */
class AdBannerAdapter(context: Activity, list: MutableList<VideoBean>, onClick: OnRecyclerViewClickListener) :
    ImageBannerAdapter(context, list, onClick)
