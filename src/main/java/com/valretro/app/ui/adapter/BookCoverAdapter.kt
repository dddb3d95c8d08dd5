/*
 * Binds a column's books to cover cells showing name, score and a rounded cover. A click reports
 * the column index, the book's index and 0. bookIndex lets subclasses that display books in
 * another order map the shown position back to the column's own list.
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
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

/**
 * 栏目模板里的书封面网格，点击回调 (栏目位置, 书的位置, 0)
 */
open class BookCoverAdapter(
    private val context: Activity,
    private val list: List<Book>?,
    private val index: Int,
    private val onClick: OnRecyclerViewIndexTypeClick
) : RecyclerView.Adapter<BookCoverAdapter.Companion.ViewHolder>() {

    /**
     * ViewHolder is nested in the companion, so its full name is
     * BookCoverAdapter.Companion.ViewHolder. Each holder looks up its three views once, when it is
     * created.
     */
    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.item_tv_name)
            val img: ImageView = itemView.findViewById(R.id.item_iv_icon)
            val score: TextView = itemView.findViewById(R.id.item_score)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cartoon_cover, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list reports zero items, so binding never reaches this line with a null list.
        val book = list!![position]
        holder.name.text = book.name
        holder.score.text = "${book.score}分"
        // Covers use a rounded-corner transform with radius 4f on all corners.
        QUtils.loadImage(holder.img, book.pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        // The third click argument is always 0 here. The position is the one captured when this
        // row was bound.
        holder.itemView.setOnClickListener { onClick.click(index, bookIndex(position), 0) }
    }

    // 被点的书在栏目书单里的位置
    open fun bookIndex(position: Int) = position

    /**
     * Null is treated as an empty column.
     */
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }
}
