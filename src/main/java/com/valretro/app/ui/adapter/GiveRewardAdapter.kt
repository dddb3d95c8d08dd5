/*
 * Shows gift records as RecyclerView items with date, title and amount, filled per position from
 * list. mType picks the wording: 1 shows a cion amount and names the gift in the title, 2 shows a
 * num amount with a shorter title. Both text views are made bold on each bind.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.GiftBean
import com.valretro.app.utils.FontUtils

class GiveRewardAdapter(
    private var context: Context, private var list: List<GiftBean>?, private var mType: Int=1) :
    RecyclerView.Adapter<GiveRewardAdapter.Companion.GiftViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_give_reward, parent, false)
        return GiftViewHolder(view)
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // Safe to assert non-null because getItemCount returns 0 when list is null.
        val bean = list!![position]
        holder.tvDate.text=bean.addtime
        // Starts empty, so an mType other than 1 or 2 leaves the amount text blank.
        var content=""
        if (mType==1){
            content="${bean.cion}书币"
            holder.tvName.text="打赏《${bean.data.name}》(1个${bean.giftName})"
        }else if (mType==2){
            content  = "${bean.num}月票"
            holder.tvName.text="打赏《${bean.data.name}》"
        }
        holder.tvNum.text=content
        // Bold is reapplied on every bind, so recycled views need no separate reset.
        FontUtils.setTextBold(holder.tvName)
        FontUtils.setTextBold(holder.tvNum)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    companion object{
        class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_name)
            val tvDate: TextView = itemView.findViewById(R.id.item_date)
            val tvNum: TextView = itemView.findViewById(R.id.item_num)
        }
    }

}
