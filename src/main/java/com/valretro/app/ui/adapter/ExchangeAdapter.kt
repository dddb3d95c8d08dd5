/*
 * Shows coin-to-membership exchange items, each with a name and a line combining cost and
 * description. Taps are forwarded to the listener's viewClick with the row position.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.inf.OnRecyclerViewClickListener

/** 金币兑换会员项目 */
class ExchangeAdapter(
    private val context: Activity,
    private val mList: MutableList<ExchangeBean>,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<ExchangeAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        holder.tvName.text = bean.name
        // For example, cion 300 and text x render as 300, the coin label, a dot and x.
        holder.tvText.text = "${bean.cion}金币 · ${bean.text}"
        // The row and the exchange button both call viewClick with the same position. The listener
        // can tell them apart only by the View it receives.
        holder.itemView.setOnClickListener { onClick.viewClick(it, position) }
        holder.tvExchange.setOnClickListener { onClick.viewClick(it, position) }
    }

    override fun getItemCount() = mList.size

    /**
     * ViewHolder sits in the companion, so its full name includes Companion.
     */
    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.item_name)
            val tvText: TextView = view.findViewById(R.id.item_text)
            val tvExchange: TextView = view.findViewById(R.id.tv_exchange)
        }
    }
}
