/*
 * Lists episodes for download, showing a status text from download_state next to each name and
 * colouring the row at mIndex. Taps go through clickItem with the tapped view and position.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener

/** 下载选集: 已下载或下载中的集标出状态, 当前播放的集高亮 */
class VideoDetailsDownloadAdapter(
    private val context: Context,
    private val mList: MutableList<VideoChapterBean>,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<VideoDetailsDownloadAdapter.ViewHolder>() {
    private var mIndex = 0

    /**
     * Stores the index without redrawing; the caller notifies the adapter to move the colour.
     */
    fun setMIndex(index: Int) {
        mIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_details_download, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        holder.tvInfo.text = bean.name
        // Only states 1 and 2 get a label; 0 or any other value leaves the status blank.
        holder.tvState.text = when (bean.download_state) {
            1 -> "下载中"
            2 -> "已下载"
            else -> ""
        }
        holder.tvInfo.setTextColor(context.getColor(if (position == mIndex) R.color.color_fc6 else R.color.black))
        // The listener sits on tvInfo, not the whole row, so a tap on the status text reports
        // nothing.
        holder.tvInfo.setOnClickListener { onClick.clickItem(it, position) }
    }

    override fun getItemCount() = mList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvInfo: TextView = itemView.findViewById(R.id.tv_info)
        val tvState: TextView = itemView.findViewById(R.id.item_state)
    }
}
