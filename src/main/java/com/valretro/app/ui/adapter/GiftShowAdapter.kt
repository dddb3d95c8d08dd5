/*
 * A RecyclerView adapter that shows one list of GiftBean either as month tiles (number only) or as
 * gift tiles (picture, name and price), depending on one mode flag shared by every row. Setting
 * moduleType or calling setOptIndex both rebind the whole list, which redraws the highlighted
 * background on the row at onIndex. Taps are passed to the listener by position, but the adapter
 * never moves the highlight itself, so the caller must call setOptIndex.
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
import com.valretro.app.bean.GiftBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.utils.QUtils

class GiftShowAdapter(
    var context: Context, var mList: List<GiftBean>,
    var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mType = TYPE_MONTH
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until
     * setOptIndex is called, and a value outside 0 until size minus 1 highlights nothing.
     */
    private var onIndex = 0

    companion object {
        const val TYPE_MONTH = 1
        const val TYPE_GIVE = 2

        class MonthViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val layout: ConstraintLayout = itemview.findViewById(R.id.root_layout)
            val tvNum: TextView = itemview.findViewById(R.id.item_num)
        }

        class GiveViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val layout: ConstraintLayout = itemview.findViewById(R.id.root_layout)
            val ivPic: ImageView = itemview.findViewById(R.id.item_pic)
            val tvName: TextView = itemview.findViewById(R.id.item_name)
            val tvNum: TextView = itemview.findViewById(R.id.item_num)
        }
    }

    /**
     * Every row reports the same type, so the whole list uses one layout at a time.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_MONTH, not only TYPE_GIVE, inflates the gift layout.
        when (viewType) {
            TYPE_MONTH -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_give_month, parent, false)
                return MonthViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_give_gift, parent, false)
                return GiveViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GiveViewHolder -> {
                setGiftView(holder, position)
            }
            is MonthViewHolder -> {
                setMonthView(holder, position)

            }
        }
    }

    private fun setMonthView(holder: MonthViewHolder, position: Int) {
        holder.tvNum.text = mList[position].num.toString()
        if (position == onIndex){
            holder.layout.background=QUtils.getGradientDrawable(context,4,R.color.white,1,R.color.color_2f8)
        }else{
            holder.layout.background=QUtils.getGradientDrawable(context,4,R.color.color_ecf)
        }
        // The lambda keeps the position from bind time; every change here goes through
        // notifyDataSetChanged, which rebinds all rows.
        holder.layout.setOnClickListener {
            onClick.click(position)
        }
    }

    private fun setGiftView(holder: GiveViewHolder, position: Int) {
        val bean = mList[position]
        QUtils.loadImage(holder.ivPic, bean.pic)
        holder.tvName.text = bean.name
        // The price is cion followed by the 书币 suffix; for example, a cion of 30 shows as "30书币".
        holder.tvNum.text = "${bean.cion}书币"
        if (position == onIndex){
            holder.layout.background=QUtils.getGradientDrawable(context,4,R.color.color_fff8,1,R.color.theme_color)
        }else{
            holder.layout.background=QUtils.getGradientDrawable(context,0,R.color.white)
        }
        holder.layout.setOnClickListener {
            onClick.click(position)
        }
    }

    var moduleType: Int
        get() = mType
        set(type) {
        mType = type
        // A full refresh makes the RecyclerView query getItemViewType again and create holders for
        // the new layout; otherwise rows in the old layout stay on screen.
        notifyDataSetChanged()
    }

    fun setOptIndex(index: Int) {
        onIndex = index
        notifyDataSetChanged()
    }
}
