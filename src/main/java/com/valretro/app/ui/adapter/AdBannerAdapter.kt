package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.utils.QUtils

/** 详情页横幅广告 (picx 图片, share_url 链接) */
class AdBannerAdapter(
    private var context: Activity,
    private var mList: MutableList<VideoBean>,
    private var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<AdBannerAdapter.Companion.ViewHolder>() {

    fun setList(list: MutableList<VideoBean>) {
        mList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val image = ImageView(context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        QUtils.loadImage(holder.image, mList[position].picx)
        holder.image.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int = mList.size

    companion object {
        class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }
}
