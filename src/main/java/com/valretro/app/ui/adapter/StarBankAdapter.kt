/*
 * Shows a list of StarListBean sections, each with a title, a "more" label and a nested list of
 * its star modules. Taps from a nested list arrive as an index into that section's star list. They
 * are turned into a module id and forwarded to the screen's listener with code 1. A tap on "more"
 * is forwarded with code 2 and the section position, so one callback tells the two kinds of tap
 * apart by its first argument.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.StarListBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexClick

class StarBankAdapter(private val context: Context, private val mList: MutableList<StarListBean>?, private val mType:Int, private var onClick: OnRecyclerViewIndexClick) : RecyclerView.Adapter<StarBankAdapter.Companion.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_star_bank_module, parent, false))
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! cannot fail when binding, because getItemCount reports 0 for a null list and
        // RecyclerView then binds nothing.
        val bean = mList!![position]
        holder.tvTitle.text = bean.name
        // Type 1: the first section is shown as a horizontal strip, the rest as a 3-column grid
        if(mType==1&&position==0){
            // Both branches set the layout manager and the adapter on every bind. Holders are
            // recycled across positions, so a holder last used for the horizontal strip may be
            // reused for a grid section and must be fully reset.
            holder.recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation= LinearLayoutManager.HORIZONTAL }
            holder.recyclerView.adapter = HomeStarAdapter(context,bean.star, object : OnRecyclerViewClickListener {
                override fun click(index: Int) {
                    val module:StarListBean.Module = bean.star[index]
                    // The nested index is translated here so that the caller receives a stable id.
                    // For example, tapping the third cell gives index 2, which sends click(1,
                    // bean.star[2].id).
                    onClick.click(1,module.id)
                }
            })
        }else{
            holder.recyclerView.layoutManager = GridLayoutManager(context,3).apply { orientation= GridLayoutManager.VERTICAL }
            holder.recyclerView.adapter = StarBankListAdapter(context,bean.star, object : OnRecyclerViewClickListener {
                override fun click(index: Int) {
                    val module:StarListBean.Module = bean.star[index]
                    // Same translation as the horizontal branch, so a tap reports code 1 and the
                    // module id whichever layout the section uses.
                    onClick.click(1,module.id)
                }
            })
        }
        // Code 2 carries the section position, not an id, so the caller has to look the section up
        // in its own copy of the list.
        holder.tvMore.setOnClickListener { onClick.click(2,position) }
    }
    /**
     * A null list shows as empty rather than failing.
     */
    override fun getItemCount() = mList?.size ?: 0
    companion object {
        class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.item_title)
            val tvMore: TextView = itemView.findViewById(R.id.item_more)
            val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerview)
        }
    }
}
