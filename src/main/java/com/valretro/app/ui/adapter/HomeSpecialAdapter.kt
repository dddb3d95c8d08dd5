/*
 * Shows topic items as rounded-corner pictures with titles, one row per VideoBean of the list.
 * RecyclerView calls onCreateViewHolder to inflate a row, then onBindViewHolder to fill it for a
 * position, and getItemCount bounds those positions.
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
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

/**
 * 专题列表，点击回传专题 id
 */
class HomeSpecialAdapter(
    private val context: Activity,
    private val list: MutableList<VideoBean>,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<HomeSpecialAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivPic: ImageView = itemView.findViewById(R.id.item_pic)
            val tvTitle: TextView = itemView.findViewById(R.id.item_title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_special_layout, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // The transform rounds all four corners by 4 before QUtils loads bean.pic into the view.
        QUtils.loadImage(holder.ivPic, bean.pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        holder.tvTitle.text = bean.name
        // The bean is captured when the row is bound, so a tap reports that bean's vid even if the
        // list changes later without a notify.
        holder.itemView.setOnClickListener { onClick.click(bean.vid) }
    }

    override fun getItemCount(): Int = list.size
}
