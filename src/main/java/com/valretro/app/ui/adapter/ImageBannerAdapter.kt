/*
 * Shows each VideoBean of the list as one full-size cropped picture and reports taps by position;
 * setList swaps in a new list and redraws.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.utils.QUtils

/**
 * 首页 banner（广告与推荐视频的横图）
 */
open class ImageBannerAdapter(
    private val context: Activity,
    private var list: MutableList<VideoBean>,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<ImageBannerAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The ImageView is built in code with no layout file and fills its parent both ways;
        // CENTER_CROP fills it and crops whatever overflows.
        val image = ImageView(context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        QUtils.loadImage(holder.image, bean.picx)
        holder.image.contentDescription = bean.name
        // The listener gets the adapter position rather than an id, so the receiver must map it
        // back to a bean in the same order.
        holder.image.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Stores the new reference rather than a copy, and notifyDataSetChanged rebinds every row.
     */
    fun setList(list: MutableList<VideoBean>) {
        this.list = list
        notifyDataSetChanged()
    }
}
