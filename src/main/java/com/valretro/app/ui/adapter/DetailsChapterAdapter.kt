/*
 * Lists video chapters by name, shows a VIP icon on chapters whose pay flag is 1, and colours the
 * chapter at pageIndex differently from the rest. Taps on a row's root layout pass its position to
 * the listener. pageIndex is read only while binding, so rows already on screen keep their old
 * colour until they are rebound.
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
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener

class DetailsChapterAdapter(
    private var context: Context,
    private var mList: MutableList<VideoChapterBean>?,
    private var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<DetailsChapterAdapter.Companion.ViewHolder>() {
    /**
     * Defaults to 0, so the first chapter starts highlighted; a value outside 0 until the item
     * count highlights no row.
     */
    var pageIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_video_details_chapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList!![position]
        // Any pay value other than 1 hides the icon, and GONE also removes its space from the
        // layout.
        holder.ivIcon.visibility = if (bean.pay == 1) View.VISIBLE else View.GONE
        holder.tvIndex.text = bean.name
        // Both branches set a colour because holders are recycled; without the else, a reused row
        // could keep the highlight colour.
        if (position == pageIndex) {
            holder.tvIndex.setTextColor(context.getColor(R.color.color_fc6))
        } else {
            holder.tvIndex.setTextColor(context.getColor(R.color.black))
        }
        holder.layout.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout = itemView.findViewById<ConstraintLayout>(com.btys.app.R.id.root_layout)
            val ivIcon = itemView.findViewById<ImageView>(R.id.item_vip)
            val tvIndex = itemView.findViewById<TextView>(R.id.item_index)
        }
    }

}
