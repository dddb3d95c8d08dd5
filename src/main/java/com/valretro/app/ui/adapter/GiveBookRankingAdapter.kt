/*
 * Shows a list of RankingBean rows as RecyclerView items with a rank number, avatar, name, amount
 * and VIP badge. onCreateViewHolder inflates the item layout, RankingViewHolder looks up its five
 * views once, and onBindViewHolder fills them for each position from mList. mType decides both the
 * amount suffix and where rank numbering starts.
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
import com.valretro.app.bean.RankingBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ResUtil

class GiveBookRankingAdapter(var context: Context, var mList: List<RankingBean>?,
                             var onClick: OnRecyclerViewClickListener?,
                             var mType:Int=0
                             ) : RecyclerView.Adapter<GiveBookRankingAdapter.Companion.RankingViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_user_give_ranking, parent, false)
        return RankingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports 0 for a null list, so no bind
        // happens then.
        val bean = mList!![position]
        holder.tvName.text = bean.name
        // Only type 1 gets the "张月票" suffix; types 0, 2 and any other value get "书币".
        if (mType==1){
            holder.tvNum.text = "${bean.num}张月票"
        }else{
            holder.tvNum.text = "${bean.num}书币"
        }
        // Types 1 and 2 number from 4, so position 0 shows "4"; every other type numbers from 1.
        if (mType==1||mType==2){
            holder.tvIndex.text = (position + 4).toString()
        }else{
            holder.tvIndex.text = (position + 1).toString()
        }
        QUtils.loadImage(holder.tvPic, bean.pic)
        // A vipGrade of 3, for example, resolves the mipmap named "icon_vip_3" through ResUtil.
        if (bean.vipGrade > 0) {
            val resId = ResUtil.getMipmapId(context, "icon_vip_" + bean.vipGrade)
            holder.imVip.setImageDrawable(context.getDrawable(resId))
        } else {
            // Clearing is needed because a recycled holder would otherwise keep the previous row's
            // badge.
            holder.imVip.setImageDrawable(null)
        }
    }

    companion object {
        /**
         * Caches the item's views so binding does not repeat findViewById on every scroll.
         */
        class RankingViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val tvIndex: TextView = itemview.findViewById(R.id.item_index)
            val tvPic: CircleImageView = itemview.findViewById(R.id.item_head)
            val tvName: TextView = itemview.findViewById(R.id.item_name)
            val tvNum: TextView = itemview.findViewById(R.id.item_num)
            val imVip: ImageView = itemview.findViewById(R.id.item_vip_grade)
        }
    }
}
