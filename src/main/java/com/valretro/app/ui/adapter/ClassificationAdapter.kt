/*
 * Binds each category to a grid cell showing its name, the number of books it holds and the first
 * book's cover with rounded corners; clicks report the cell's position to onClick. setList swaps
 * in a new list and redraws every cell.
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
import com.valretro.app.bean.BookType
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

/** 书籍/漫画分类: 分类名与封面 */
class ClassificationAdapter(
    private val context: Activity,
    private var list: List<BookType>?,
    private val onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<ClassificationAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.item_iv_icon)
        val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
        val tvNum: TextView = itemView.findViewById(R.id.item_score)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cartoon_cover, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = list!![position]
        // A category with null books counts as empty, showing 0部 and no cover.
        val books = type.books ?: mutableListOf()
        holder.tvName.text = type.name
        holder.tvNum.text = "${books.size}部"
        if (books.isNotEmpty()) {
            QUtils.loadImage(holder.ivIcon, books[0].pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        } else {
            // Clearing the drawable stops a recycled cell from keeping the previous category's
            // cover.
            holder.ivIcon.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener { onClick.click(position) }
    }

    /**
     * A null list shows no cells, so the list!! in onBindViewHolder is never reached.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    fun setList(list: List<BookType>) {
        this.list = list
        notifyDataSetChanged()
    }
}
