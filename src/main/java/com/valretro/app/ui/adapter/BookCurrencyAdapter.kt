/*
 * Shows reward records as rows, each with the record's name, its time and the amount followed by
 * its kind. The list may be null, and then no rows are shown.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.RecordBean

class BookCurrencyAdapter(
    private val context: Context,
    private var list: List<RecordBean>?
) : RecyclerView.Adapter<BookCurrencyAdapter.Companion.RecordViewHolder>() {

    companion object {
        /**
         * Holds the three text views of one item_my_book_currency row, looked up once when the
         * holder is created.
         */
        class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_name)
            val tvDate: TextView = itemView.findViewById(R.id.item_date)
            val tvNum: TextView = itemView.findViewById(R.id.item_num)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_my_book_currency, parent, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this is reached only with a non-null list.
        val data = list!![position]

        holder.tvName.text = data.name
        holder.tvDate.text = data.time

        // 奖励类型 1：书币 2：月票
        val type = if (data.type == 1) {
            "书币"
        } else if (data.type == 2) {
            "月票"
        } else {
            ""
        }

        //奖励金额
        holder.tvNum.text = data.num.toString() + " " + type

    }


    override fun getItemCount(): Int {
        return list?.size ?: 0
    }


}
