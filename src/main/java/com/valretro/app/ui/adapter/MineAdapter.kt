/*
 * Shows menu options, each a drawable icon with a name taken from a SettingOption, and reports
 * which one was tapped by its position.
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
import com.valretro.app.bean.SettingOption
import com.valretro.app.inf.OnRecyclerViewClickListener

/**
 * 图标加文字的选项（我的页菜单、会员权益）
 */
class MineAdapter(
    private val context: Activity,
    private val list: List<SettingOption>,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<MineAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.item_img)
            val tvName: TextView = itemView.findViewById(R.id.item_name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_menu, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // icon holds a drawable resource id, passed straight to setImageResource.
        holder.ivIcon.setImageResource(list[position].icon)
        holder.tvName.text = list[position].name
        // Only the position is reported, so the receiver must read its options in the same order
        // as list to know which one was tapped.
        holder.itemView.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int = list.size
}
