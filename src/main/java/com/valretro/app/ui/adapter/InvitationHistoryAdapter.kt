/*
 * Shows a list of reading records in a RecyclerView, one row per ReadBookBean with its cover,
 * name, author, chapter and time. Rows are inflated once per view holder, which caches its views,
 * and each bind copies the bean at that position into them.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.ReadBookBean
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class InvitationHistoryAdapter(
    var context: Context,
    var list: MutableList<ReadBookBean>?
) :
    RecyclerView.Adapter<InvitationHistoryAdapter.InvitationHistoryViewHolder>() {

    /**
     * Looks up the five row views once when the holder is created, so later binds only set their
     * contents.
     */
    inner class InvitationHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView
        var tvName: TextView
        var tvChapter: TextView
        var author: TextView
        var time: TextView

        init {
            ivIcon = itemView.findViewById(R.id.item_img)
            tvName = itemView.findViewById(R.id.item_name)
            tvChapter = itemView.findViewById(R.id.item_chapter)
            author = itemView.findViewById(R.id.item_author)
            time = itemView.findViewById(R.id.item_time)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitationHistoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        var itemView = LayoutInflater.from(context).inflate(R.layout.item_read_record, parent, false)
        return InvitationHistoryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is not called and its !! accesses
        // are not reached.
        return if (list != null) list!!.size else 0
    }

    override fun onBindViewHolder(holder: InvitationHistoryViewHolder, position: Int) {
        holder.tvName.text = list!!.get(position).name
        holder.author.text = list!!.get(position).author
        holder.tvChapter.text = list!!.get(position).chapter_name
        holder.time.text = list!!.get(position).addTime
        println("查询数据： " + list!!.get(position).name)
        // The cover is drawn with a corner transform of radius 0f on all corners.
        QUtils.loadImage(
            holder.ivIcon, list!!.get(position).pic,
            GlideRoundedCornersTransform(context, 0f, GlideRoundedCornersTransform.CornerType.ALL)
        )
    }
}
