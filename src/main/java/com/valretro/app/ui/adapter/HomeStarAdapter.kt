/*
 * Shows a nullable list of StarListBean.Module entries as cells from item_home_star, each with a
 * picture and a name. A null list counts as zero items. Taps on the picture report the bound
 * position to the listener.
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
import com.valretro.app.utils.QUtils

/*
* 首页明星列表
* */
class HomeStarAdapter(
    private var context: Context,
    private var mList: List<StarListBean.Module>?,
    private var onClick: OnRecyclerViewClickListener
) :
    RecyclerView.Adapter<HomeStarAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.item_pic)
            val tvName: TextView = itemView.findViewById(R.id.item_name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_star, parent, false);
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! relies on getItemCount returning 0 for a null list, so RecyclerView never asks to
        // bind a cell in that case.
        val module = mList!![position]

        QUtils.loadImage(holder.ivIcon, module.pic)
        holder.tvName.text = module.name

        holder.ivIcon.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onClick.click(position)
            }

        })
    }

    override fun getItemCount(): Int {
        // A null list gives 0 here instead of throwing.
        return mList?.size ?: 0
    }
}
