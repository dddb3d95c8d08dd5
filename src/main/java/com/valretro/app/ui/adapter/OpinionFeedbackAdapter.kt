/*
 * Shows feedback entries in a RecyclerView, one row per FeedbackBean with its text, reply state
 * and time. ViewHolder looks up each row's views once, onBindViewHolder fills them from the list
 * entry at that position, and a row tap reports that position to the listener.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.FeedbackBean
import com.valretro.app.inf.OnRecyclerViewClickListener

class OpinionFeedbackAdapter(var context: Context, private var list: MutableList<FeedbackBean>?, var click: OnRecyclerViewClickListener) :
    RecyclerView.Adapter<OpinionFeedbackAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_opinion_feedback, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = list!![position].text
        // A reply value of exactly 1 counts as replied; any other value, such as 0, gets the
        // not-replied label and the other color.
        if (list!![position].reply ==1){
            holder.tvState.text = "已回复"
            holder.tvState.setTextColor(context.getColor(R.color.color_e02))
        }else{
            holder.tvState.text = "未回复"
            holder.tvState.setTextColor(context.getColor(R.color.color_00a))
        }
        holder.time.text = list!![position].addtime
        // The index passed is the one captured when this row was bound.
        holder.layout.setOnClickListener { click.click(position) }
    }

    fun setList(list: MutableList<FeedbackBean>?) {
        this.list = list
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is not called on it.
        return if (list == null) 0 else list!!.size
    }

    inner class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        var layout: ConstraintLayout = itemView.findViewById(R.id.layout)
        var tvTitle: TextView = itemView.findViewById(R.id.item_title)
        var tvState: TextView = itemView.findViewById(R.id.item_state)
        var time: TextView = itemView.findViewById(com.btys.app.R.id.item_time)
    }
}
