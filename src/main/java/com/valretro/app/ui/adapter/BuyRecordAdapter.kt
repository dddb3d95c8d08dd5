/*
 * Shows a list of purchased Book entries in a RecyclerView, one row per Book. onCreateViewHolder
 * inflates a row and caches its views in ReadViewHolder. onBindViewHolder reads the Book at the
 * bound position into those views: name, author, a purchased-count label, a total-consumed label,
 * and a cover image loaded through QUtils.loadImage with a GlideRoundedCornersTransform. A tap
 * anywhere on the row passes that position to the click listener.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class BuyRecordAdapter(
    var context: Context,
    var list: List<Book>?,
    var  click: OnRecyclerViewClickListener
) : RecyclerView.Adapter<BuyRecordAdapter.ReadViewHolder>() {

    inner class ReadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: ConstraintLayout = itemView.findViewById(R.id.layout)
        var ivIcon: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
        var tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
        var tvChapter: TextView = itemView.findViewById(R.id.item_chapter)
        var author: TextView = itemView.findViewById(R.id.item_author)
        var tvConsume: TextView = itemView.findViewById(R.id.item_consume)
        var time: TextView = itemView.findViewById(com.btys.app.R.id.item_time)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_read_record, parent, false)
        return ReadViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReadViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        holder.author.text = list!![position].author
        // For nums = 5 the label reads 已购买: 5话, and for cion = 120 the next label reads 总消耗：120.
        holder.tvChapter.text = "已购买: ${list!![position].nums}话"
        holder.tvConsume.text = "总消耗：${list!![position].cion}"
        QUtils.loadImage(
            holder.ivIcon,
            list!![position].pic,
            GlideRoundedCornersTransform(
                context,
                0f,
                GlideRoundedCornersTransform.CornerType.ALL
            )
        )

        // The listener receives the row position captured when the row was bound, not the Book
        // itself or its id.
        holder.layout.setOnClickListener { click.click(position) }
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }
}
