/*
 * Lists comments, each row showing the author's picture, name, time, reply text, the linked book
 * name and a like count, with an icon that shows whether the comment is liked. Taps go to onClick
 * with a code for which part was tapped, plus the row position. The caller can then call
 * delOneComment, which removes that item from the shared list and redraws every row.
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
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.utils.QUtils

class MineCommentAdapter(
    private var context: Context,
    private var list: MutableList<CommentBean>?,
    private var onClick: OnRecyclerViewIndexClick
) : RecyclerView.Adapter<MineCommentAdapter.Companion.CommentViewHolder>() {
    companion object {
        /**
         * Kept inside the companion object, so it is referred to as Companion.CommentViewHolder.
         * It looks up each row view once, when the holder is created.
         */
        class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivHead: CircleImageView
            val tvName: TextView
            val tvTime: TextView
            val tvReplyCon: TextView
            val tvReLayout: ConstraintLayout
            val tvBookName: TextView
            val ivCollect: ImageView
            val ivMore: ImageView
            val ivLike: TextView

            init {
                ivHead = itemView.findViewById(R.id.item_head_pic)
                tvName = itemView.findViewById(R.id.item_username)
                tvTime = itemView.findViewById(R.id.item_time)
                tvReplyCon = itemView.findViewById<TextView>(R.id.item_reply_content)
                tvReLayout = itemView.findViewById(R.id.item_reply_book)
                tvBookName = itemView.findViewById(R.id.item_book_name)
                ivCollect = itemView.findViewById(R.id.item_collect)
                ivMore = itemView.findViewById(R.id.item_more)
                ivLike = itemView.findViewById(R.id.item_like)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Companion.CommentViewHolder {
        return Companion.CommentViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_mine_comment, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Companion.CommentViewHolder, position: Int) {
        var bean = list!!.get(position)
        QUtils.loadImage(holder.ivHead, bean.pic)
        // A new background drawable is built from QUtils with 4 and color_f9 on every bind.
        holder.tvReLayout.setBackground(QUtils.getGradientDrawable(context, 4, R.color.color_f9))
        holder.tvName.text = bean.username
        holder.tvTime.text = bean.time
        holder.tvReplyCon.text = bean.replyContent
        holder.tvBookName.text = bean.vname
        // Code 1 means the book block was tapped and code 2 the more icon, so the receiver must
        // branch on the first argument.
        holder.tvReLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClick.click(1, position)
            }
        })
        holder.ivMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClick.click(2, position)
            }
        })
        // The liked icon is shown only when is_zan equals the string "1"; any other value shows
        // the unselected icon.
        if (bean.is_zan.equals("1")) {
            holder.ivCollect.setImageDrawable(context.getDrawable(R.mipmap.icon_comment_select))
        } else {
            holder.ivCollect.setImageDrawable(context.getDrawable(R.mipmap.icon_comment_unselect))
        }
        // The like count is displayed exactly as the bean stores it.
        holder.ivLike.text = bean.zanNUm
    }

    /**
     * index must lie in 0 until size. Redrawing every row gives the later rows their shifted
     * positions in their click listeners.
     */
    fun delOneComment(index: Int) {
        if (list != null) {
            list!!.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // A null list is shown as empty.
        return if (list != null) list!!.size else 0
    }
}
