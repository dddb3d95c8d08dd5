/*
 * Shows StarListBean.Module entries as cells with a rounded image and a name. StarBankAdapter uses
 * it as the grid for sections that are not shown as a strip. A tap on the image reports only the
 * adapter position, and the owning adapter maps that position back to a module through the same
 * list.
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
import com.valretro.app.bean.StarListBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class StarBankListAdapter(private val context: Context, private val mList: MutableList<StarListBean.Module>?, private var onClick: OnRecyclerViewClickListener) : RecyclerView.Adapter<StarBankListAdapter.Companion.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_star_bank, parent, false))
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is safe from null when binding, because getItemCount returns 0 for a null list.
        val module = mList!![position]
        // Each bind creates a new 4f rounded-corner transform that applies to all four corners.
        QUtils.loadImage(holder.ivIcon,module.pic, GlideRoundedCornersTransform(context, 4f,
            GlideRoundedCornersTransform.CornerType.ALL))
        holder.tvName.text = module.name
        // The position captured at bind time is what the listener receives, not the module id.
        holder.ivIcon.setOnClickListener { onClick.click(position) }
    }
    override fun getItemCount() = mList?.size ?: 0
    companion object {
        class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.item_pic)
            val tvName: TextView = itemView.findViewById(R.id.item_name)
        }
    }
}
