/*
 * Shows a possibly null list of VideoBean entries. Each row has a picture, a bold name, the actor,
 * a hint text, a favourite star and a VIP badge. Both the row and the star report clicks to one
 * listener, which gets a type code and the position. A null list counts as zero items.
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
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.QUtils

class SpecialDetailsAdapter(
    private var context: Context,
    private var mList: List<VideoBean>?,
    private var onClick: OnRecyclerViewIndexClick
) :
    RecyclerView.Adapter<SpecialDetailsAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_special_details, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion relies on getItemCount returning 0 for a null list, since
        // RecyclerView binds only positions below that count.
        val bean = mList!![position]
        QUtils.loadImage(holder.ivPic, bean.pic)
        holder.tvName.text = bean.name
        holder.tvAuthor.text = bean.actor
        holder.tvHint.text = bean.text
        FontUtils.setTextBold(holder.tvName)
        // Only fav equal to 1 shows the selected star; any other value shows the unselected one.
        if (bean.fav == 1) {
            holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_star_selected))
        } else {
            holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_star_unselect))
        }
        // Both visibility states are set each time so a recycled holder does not keep the badge of
        // a previous item.
        if (bean.pay == 1) {
            holder.ivVip.visibility = View.VISIBLE
        } else {
            holder.ivVip.visibility = View.GONE
        }

        // Code 1 means the whole row was tapped and code 2 means the star. The listener tells them
        // apart by the first argument.
        holder.layout.setOnClickListener {
            onClick.click(1, position)
        }
        holder.ivState.setOnClickListener {
            onClick.click(2, position)
        }
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    companion object {
        /**
         * Child views are found once per holder and reused on every bind.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val layout: ConstraintLayout = view.findViewById(R.id.item_layout)
            val ivPic: ImageView = view.findViewById(R.id.item_pic)
            val ivVip: ImageView = view.findViewById(R.id.item_vip)
            val ivState: ImageView = view.findViewById(R.id.item_state)
            val tvName: TextView = view.findViewById(com.btys.app.R.id.item_name)
            val tvAuthor: TextView = view.findViewById(R.id.item_author)
            val tvHint: TextView = view.findViewById(R.id.item_hint)
        }
    }
}
