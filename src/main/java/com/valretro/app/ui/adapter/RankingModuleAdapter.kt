/*
 * Binds a nullable list of VideoBean items into ranking rows of a RecyclerView, one row per list
 * element. onCreateViewHolder inflates the row layout, and the nested ViewHolder looks up each
 * child view once. onBindViewHolder then fills those views from the bean at the given position and
 * picks the rank badge from that position. Clicks go to the OnRecyclerViewIndexClick passed in, as
 * a code plus the row position; the adapter keeps no selection state of its own.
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
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class RankingModuleAdapter(private var context: Context, private var mList: List<VideoBean>?, private var onClick: OnRecyclerViewIndexClick) :
    RecyclerView.Adapter<RankingModuleAdapter.Companion.ViewHolder>() {

    companion object{
        /**
         * Looks up the row's child views once, when the holder is created, so binding does not
         * repeat findViewById calls. Each id must exist in item_ranking_module_layout.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivLayout: ConstraintLayout = itemView.findViewById(R.id.item_layout)
            val ivIcon: ImageView = itemView.findViewById(R.id.item_pic)
            val ivRanking: TextView = itemView.findViewById(R.id.item_ranking_pic)
            val ivVip: ImageView = itemView.findViewById(R.id.item_vip)
            val ivCollect: ImageView = itemView.findViewById(R.id.item_collect)


            val tvName: TextView = itemView.findViewById(R.id.item_name)
            val tvScore: TextView = itemView.findViewById(R.id.item_score)
            val tvAuthor: TextView = itemView.findViewById(R.id.item_author)
            val tvHint: TextView = itemView.findViewById(R.id.item_text_hint)
            val tvHot: TextView = itemView.findViewById(R.id.item_hot_num)
            val tvPlay: TextView = itemView.findViewById(R.id.item_play)

        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_ranking_module_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The !! is reached only after getItemCount has returned a positive size, which needs
            // a non-null list.
            val bean = mList!![position]
        QUtils.loadImage(holder.ivIcon, bean.pic,GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        holder.tvName.text = bean.name
        holder.tvAuthor.text = bean.actor
        holder.tvHint.text = bean.text
        holder.tvScore.text = bean.score
        holder.tvHot.text = "${bean.hits} 热度值"

        holder.ivCollect.background = QUtils.getGradientDrawable(context, 4, R.color.color_ee)
        holder.tvPlay.background = QUtils.getGradientDrawable(context, 4, R.color.color_ee)

        // The rank is one-based, so position 0 shows "1".
        holder.ivRanking.text = (position + 1).toString()
        // The first three positions each get their own badge and white text. Every later position,
        // such as position 3 showing "4", gets the shared badge and color_66 text.
        when (position) {
            0 -> {
                holder.ivRanking.setBackgroundResource(R.mipmap.icon_ranking_1)
                holder.ivRanking.setTextColor(context.getColor(R.color.white))
            }
            1 -> {
                holder.ivRanking.setBackgroundResource(R.mipmap.icon_ranking_2)
                holder.ivRanking.setTextColor(context.getColor(R.color.white))
            }
            2 -> {
                holder.ivRanking.setBackgroundResource(R.mipmap.icon_ranking_3)
                holder.ivRanking.setTextColor(context.getColor(R.color.white))
            }
            else -> {
                holder.ivRanking.setBackgroundResource(R.mipmap.icon_ranking_more)
                holder.ivRanking.setTextColor(context.getColor(R.color.color_66))
            }
        }
        // Both branches set the view explicitly because a recycled holder still carries the
        // visibility and icon from the bean it showed before.
        if (bean.pay == 1) {
            holder.ivVip.visibility = View.VISIBLE
        } else {
            holder.ivVip.visibility = View.GONE
        }
        if (bean.fav == 1) {
            holder.ivCollect.setImageDrawable(context.getDrawable(R.mipmap.icon_ranking_star_select))
        } else {
            holder.ivCollect.setImageDrawable(context.getDrawable(R.mipmap.icon_ranking_star_unselect))
        }
        // The listeners are replaced on every bind and capture the bound position. Code 1 means a
        // tap on the whole row, and code 2 means a tap on the collect icon.
        holder.ivLayout.setOnClickListener {
            onClick.click(1, position)
        }
        holder.ivCollect.setOnClickListener {
            onClick.click(2, position)
        }
        }

    override fun getItemCount(): Int {
        // A null list yields zero rows.
        return mList?.size ?:  0
    }
}
