/*
 * Shows a ranked list of fans in a RecyclerView: each row gets a name, a rounded avatar, a fan
 * value, a rank badge and an optional VIP icon. Taps are passed to the supplied listener as the
 * row position.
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
import com.valretro.app.bean.RankingBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ResUtil

/**
 * The list may be null. That yields zero rows, so the non-null assertions in binding only run when
 * items exist.
 */
class FansRankingAdapter(
    var context: Context,
    var list: MutableList<RankingBean>?,
    var click: OnRecyclerViewClickListener
) : RecyclerView.Adapter<FansRankingAdapter.FansViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansViewHolder {
        return FansViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_fans_ranking, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FansViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        QUtils.loadImage(
            holder.ivIcon,
            list!![position].pic,
            GlideRoundedCornersTransform(context, 0f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.tvNum.text = "粉丝值: ${list!![position].num}"

        // Only the first three ranks get their own badge colours; every later position shares
        // color_6b.
        val shape: Int = when (position) {
            0 -> R.color.color_ff69
            1 -> R.color.color_ffb
            2 -> R.color.color_0a9
            else -> R.color.color_6b
        }

        holder.tvIndex.background = QUtils.getGradientDrawable(context, 9, shape)
        // The badge shows the 1-based rank, so position 0 reads "1".
        holder.tvIndex.text = "${position + 1}"

        // The icon is looked up by name, e.g. grade 3 resolves the mipmap "icon_vip_3".
        if (list!![position].vipGrade > 0) {
            val icon =
                ResUtil.getMipmapId(context, "icon_vip_${list!![position].vipGrade}")
            holder.tvVip.setImageDrawable(context.getDrawable(icon))

        } else {
            // Holders are recycled, so the icon is cleared here to keep a previous row's VIP icon
            // from showing.
            holder.tvVip.setImageDrawable(null)
        }

        // The position is captured at bind time and is what the listener receives.
        holder.layout.setOnClickListener { click.click(position) }

    }

    class FansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: ConstraintLayout = itemView.findViewById(R.id.layout)
        var ivIcon: ImageView = itemView.findViewById(R.id.item_img)
        var tvIndex: TextView = itemView.findViewById(R.id.item_index)
        var tvName: TextView = itemView.findViewById(R.id.item_name)
        var tvVip: ImageView = itemView.findViewById(R.id.item_vip)
        var tvNum: TextView = itemView.findViewById(R.id.item_fans_num)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

}
