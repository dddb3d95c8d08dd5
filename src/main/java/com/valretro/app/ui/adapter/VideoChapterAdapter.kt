/*
 * Shows a video's episodes by name, marks paid ones with a VIP icon and colours the row at mIndex
 * as the current one. Taps report the position; the caller moves the highlight through setMIndex.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener

/** 全部选集 (当前集高亮，收费集标 VIP) */
open class VideoChapterAdapter(
    private var context: Activity,
    private var mList: MutableList<VideoChapterBean>,
    private var onClick: OnRecyclerViewClickListener,
    private var mIndex: Int = 0
) : RecyclerView.Adapter<VideoChapterAdapter.Companion.ViewHolder>() {

    /**
     * Only stores the index; the old and new rows keep their colour until the caller notifies the
     * adapter.
     */
    fun setMIndex(mIndex: Int) {
        this.mIndex = mIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_details_chapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        // Any non-zero pay counts as paid, e.g. 1 or 2 both show the icon.
        holder.ivIcon.visibility = if (bean.pay != 0) View.VISIBLE else View.GONE
        holder.tvIndex.text = bean.name
        // With the default mIndex of 0 the first episode is highlighted until setMIndex is called.
        holder.tvIndex.setTextColor(context.getColor(if (position == mIndex) R.color.color_fc6 else R.color.black))
        holder.itemView.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int = mList.size

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.item_vip)
            val tvIndex: TextView = itemView.findViewById(R.id.item_index)
        }
    }
}
