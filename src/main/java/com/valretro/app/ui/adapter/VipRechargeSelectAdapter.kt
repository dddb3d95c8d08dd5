/*
 * Shows recharge packages as selectable tiles: one selected position is highlighted, and a tap
 * moves the selection, redraws every tile and reports the new position.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VipBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.utils.QUtils

/** 充值套餐（VIP 天数或金币），flag 为金币 */
class VipRechargeSelectAdapter(
    private val context: Activity,
    private val mList: MutableList<VipBean>,
    private val onClick: OnRecyclerViewClickListener,
    private val flag: Boolean
) : RecyclerView.Adapter<VipRechargeSelectAdapter.Companion.ViewHolder>() {
    /**
     * -1 means no selection, so no tile is highlighted until the first tap.
     */
    private var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_recharge_select, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        // e.g. money 30 and day 31 give "30元" when flag is set and "31天VIP" when it is not.
        holder.tvTitle.text = if (flag) "${bean.money}元" else "${bean.day}天VIP"
        holder.tvMoney.text = "¥${bean.money}"
        holder.itemView.background = QUtils.getGradientDrawable(context, 8, if (position == selected) R.color.color_ffb8 else R.color.color_f6)
        holder.itemView.setOnClickListener {
            selected = position
            // The tap position is stored first so the rebind sees it, and redrawing all rows
            // clears the old highlight. Tapping the chosen tile again still redraws and reports.
            notifyDataSetChanged()
            onClick.click(selected)
        }
    }

    override fun getItemCount() = mList.size

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle: TextView = view.findViewById(R.id.item_title)
            val tvMoney: TextView = view.findViewById(R.id.item_money)
        }
    }
}
