/*
 * Fills one row per VipBean with a grade label worked out from the row's position and the money
 * field as the threshold text.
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

/** VIP 等级列表：第 n 项为 Vn 及其累计消费门槛 */
class VipClassListAdapter(
    private val context: Activity,
    private val mList: MutableList<VipBean>
) : RecyclerView.Adapter<VipClassListAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_class, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The grade comes from the position, not the bean: position 0 shows "V1", position 4 shows
        // "V5", so mList must be in grade order.
        holder.tvGrade.text = "V${position + 1}"
        // money is shown as is, e.g. 100 gives "累计消费满100元".
        holder.tvText.text = "累计消费满${mList[position].money}元"
    }

    override fun getItemCount() = mList.size

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvGrade: TextView = view.findViewById(R.id.item_vip_grade)
            val tvText: TextView = view.findViewById(R.id.item_text)
        }
    }
}
