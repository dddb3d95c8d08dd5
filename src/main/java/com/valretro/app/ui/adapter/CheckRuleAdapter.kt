/*
 * Displays each rule string as one text row. list is a public var, so replacing it needs
 * notifyDataSetChanged before the view shows the change.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R

/** 规则说明列表 */
class CheckRuleAdapter(var activity: Activity, var list: List<String>) :
    RecyclerView.Adapter<CheckRuleAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_check_rule, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvRule.text = list[position]
    }

    override fun getItemCount(): Int = list.size

    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRule: TextView = itemView.findViewById(R.id.item_rule)
    }
}
