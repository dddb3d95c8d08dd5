/*
 * Shows a chapter list, marking each row as free, unlocked or locked from its pay code and
 * highlighting the row whose position equals mIndex. setList and setSort both change mList in
 * place and then redraw every row. A tap on a row's root layout sends that row's position to
 * onclick.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.Chapter
import com.valretro.app.inf.OnRecyclerViewClickListener

/**
 * mIndex is compared with row positions, not with chapters, so it picks out whichever chapter sits
 * at that position.
 */
class ListenChapterAdapter(
    private val context: Context,
    var mList: MutableList<Chapter>?,
    var mIndex: Int,
    var onclick: OnRecyclerViewClickListener?
) :
    RecyclerView.Adapter<ListenChapterAdapter.ListenChapterViewHolder>() {

    /**
     * Copies the items into the existing mList instead of replacing the reference, so both mList
     * and list must be non-null.
     */
    fun setList(list: MutableList<Chapter>?) {
        mList!!.clear()
        mList!!.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * Reverses in place: chapters [1,2,3] become [3,2,1], and the highlighted row at mIndex now
     * shows a different chapter.
     */
    fun setSort() {
        mList!!.reverse()
        notifyDataSetChanged()
    }

    //获取 item 数量
    override fun getItemCount(): Int {
        // A null list is shown as empty.
        return if (mList != null) {
            mList!!.size
        } else {
            0
        }
    }

    //创建 ViewHodler 对象
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListenChapterViewHolder {
        var itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter_dir, parent, false)
        return ListenChapterViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ListenChapterViewHolder, position: Int) {
        var name = mList!![position].name
        // A 25-character name is cut to its first 20 characters plus "...", giving 23 characters.
        if (name.length > 20) {
            name = name.substring(0, 20) + "..."
        }
        holder.tvName.text = name
        // A pay of 0 shows the free label, 3 shows the unlock icon, and any other value shows the
        // lock icon.
        if (mList!![position].pay == 0) { // 普通免费
            holder.tvFree.visibility = View.VISIBLE
            holder.ivLock.visibility = View.GONE
        } else if (mList!![position].pay == 3) { // 是vip,vip会员免费
            holder.tvFree.visibility = View.GONE
            holder.ivLock.visibility = View.VISIBLE
            holder.ivLock.setImageDrawable(context.getDrawable(R.mipmap.icon_unlock))
        } else {
            holder.ivLock.setImageDrawable(context.getDrawable(R.mipmap.icon_lock))
            holder.tvFree.visibility = View.GONE
            holder.ivLock.visibility = View.VISIBLE
        }
        // Both branches set the color and the drawable because holders are reused, so a recycled
        // row must not keep the play icon.
        if (mIndex == position) {
            holder.tvName.setTextColor(context.getColor(R.color.color_ff8))
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(
                context.getDrawable(R.mipmap.icon_listen_play), null, null, null
            )
        } else {
            holder.tvName.setTextColor(context.getColor(R.color.color_33))
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        // The listener keeps the position bound here, and the full redraw in setList and setSort
        // refreshes it.
        holder.layoutRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                 onclick?.click(position)
            }
        })
    }

    class ListenChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView
        var tvFree: TextView
        var ivLock: ImageView
        var ivImg: ImageView
        var layoutRoot: RelativeLayout

        init {
            tvName = itemView.findViewById(R.id.itemChapter_tv_name)
            tvFree = itemView.findViewById(R.id.itemChapter_tv_free)
            ivLock = itemView.findViewById(R.id.itemChapter_iv_lock)
            ivImg = itemView.findViewById(R.id.item_img)
            layoutRoot = itemView.findViewById(R.id.itemChapter_layout_root)
        }
    }
}
