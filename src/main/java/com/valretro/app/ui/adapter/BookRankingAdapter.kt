/*
 * Shows a ranked book list with rank, cover, name, author and description. Tapping a row passes
 * its position to the listener. The list is held by reference, so the owner's changes appear only
 * after it notifies the adapter.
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
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

/**
 * 小说排行榜：名次、封面、书名、作者、简介
 */
class BookRankingAdapter(
    private val context: Activity,
    private val list: MutableList<Book>,
    private val click: OnRecyclerViewClickListener
) : RecyclerView.Adapter<BookRankingAdapter.RankingViewHolder>() {

    /**
     * The five views are looked up once per holder, not on each bind.
     */
    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIndex: TextView = itemView.findViewById(R.id.item_index)
        val ivPic: ImageView = itemView.findViewById(R.id.item_img)
        val tvName: TextView = itemView.findViewById(R.id.item_name)
        val tvAuthor: TextView = itemView.findViewById(R.id.item_author)
        val tvText: TextView = itemView.findViewById(R.id.item_describe)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_ranking, parent, false))

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        val book = list[position]
        // Rank comes from the position, not the book: position 0 shows 1. Reordering the list
        // therefore renumbers the ranks.
        holder.tvIndex.text = "${position + 1}"
        holder.tvName.text = book.name
        holder.tvAuthor.text = book.author
        holder.tvText.text = book.text
        // Covers use a rounded-corner transform with radius 4f on all corners, matching the cover
        // grids.
        QUtils.loadImage(holder.ivPic, book.pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        // The listener gets the position captured at bind time.
        holder.itemView.setOnClickListener { click.click(position) }
    }

    override fun getItemCount() = list.size
}
