/*
 * Shows a list of comment replies, each as one line reading "username: reply" with the name and
 * colon tinted grey, and reports taps on a row's text to the listener by position. A null list
 * yields zero rows, so onBindViewHolder, which reads the list with !!, is only reached when it
 * holds items.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewClickListener

class CommentReplyAdapter(
    var context: Context,
    var mList: MutableList<CommentBean>?,
    var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<CommentReplyAdapter.Companion.CommentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_comment_reply, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val bean = mList!![position]
        val spannableString = SpannableString("${bean.username}: ${bean.replyContent}")
        // The span runs from 0 to username.length + 1, exclusive, so it covers the name and the
        // colon only; for "Amy: hi" it tints indices 0 to 3, "Amy:", and the space and reply keep
        // the view's own colour.
        spannableString.setSpan(
            ForegroundColorSpan(context.getColor(R.color.color_99)),
            0,
            bean.username.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.tvName.text = spannableString
        // The lambda captures the position at bind time, so the listener gets the index the row
        // held when it was last bound.
        holder.tvName.setOnClickListener { onClick.click(position) }

    }

    companion object {
        class CommentViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val tvName = itemview.findViewById<TextView>(com.btys.app.R.id.item_name)
        }
    }
}
