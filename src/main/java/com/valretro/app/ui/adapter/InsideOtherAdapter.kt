/*
 * Lists Book entries as rows with a cover on the left and name, score, author and text on the
 * right. The index given to the constructor identifies which outer section this list belongs to
 * and is passed back with every tap, so one OnRecyclerViewIndexTypeClick can serve many such
 * lists.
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
 * 栏目模板里的纵向书单（左图右文），点击回调 (栏目位置, 书的位置, 0)
 */
class InsideOtherAdapter(
    private val context: Activity,
    private val list: List<Book>?,
    private val index: Int,
    private val onClick: OnRecyclerViewIndexTypeClick
) : RecyclerView.Adapter<InsideOtherAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.item_name)
            val img: ImageView = itemView.findViewById(R.id.item_img)
            val score: TextView = itemView.findViewById(R.id.item_score)
            val author: TextView = itemView.findViewById(R.id.item_author)
            val text: TextView = itemView.findViewById(R.id.item_text_hint)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_left_img_right_text, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so RecyclerView never binds
        // a row then.
        val book = list!![position]
        holder.name.text = book.name
        // The unit is appended to the raw score, e.g. a score of 8.5 shows as "8.5分".
        holder.score.text = "${book.score}分"
        holder.author.text = book.author
        holder.text.text = book.text
        QUtils.loadImage(holder.img, book.pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        // The third argument is 0 for every row of this adapter.
        holder.itemView.setOnClickListener { onClick.click(index, position, 0) }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }
}
