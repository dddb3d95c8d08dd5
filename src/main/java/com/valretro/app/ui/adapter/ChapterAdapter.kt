/*
 * Shows a list of Chapter items in a RecyclerView, each row with a shortened name, a status badge
 * or lock icon, and, for comic lists, a cover image. The adapter keeps its own mutable copy of the
 * chapters, which setList replaces and setSort reverses, each followed by a full refresh. mType
 * and mUrl are read on every bind, so their values apply to rows bound after they are set. Row
 * taps go to the optional listener with the row position and that chapter's pay value.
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
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils

class ChapterAdapter(
    private val context: Context,
    list: List<Chapter>?,
    private val recycleViewClickListener: OnRecyclerViewIndexClick?) : RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder>() {

    /**
     * Holds a separate ArrayList filled from the constructor argument, so later changes to the
     * caller's list object do not show up here.
     */
    private var mList: MutableList<Chapter>?
    var mUrl = ""
    /**
     * Only the value "comic" turns on cover images and the comic click branch; any other value
     * leaves the image view untouched.
     */
    var mType = ""

    init {
        mList = ArrayList()
        // A null initial list leaves the adapter empty rather than failing.
        if (list != null) {
            mList!!.addAll(list)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): ChapterViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_dir, parent, false)

        return ChapterViewHolder(view)
    }

    class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName: TextView = itemView.findViewById<TextView>(R.id.itemChapter_tv_name)
        var tvFree: TextView = itemView.findViewById<TextView>(R.id.itemChapter_tv_free)
        var ivLock: ImageView = itemView.findViewById<ImageView>(R.id.itemChapter_iv_lock)
        var ivImg: ImageView = itemView.findViewById<ImageView>(com.btys.app.R.id.item_img)
        var layoutRoot: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.itemChapter_layout_root)

    }

    override fun onBindViewHolder(
        holder: ChapterViewHolder,
        position: Int) {
        var name = mList!![position].name

        // A 25-character name becomes its first 20 characters plus "...", so 23 characters in
        // total.
        if (name.length > 20) {
            name = name.substring(0, 20) + "..."
        }

        holder.tvName.text = name

        // Cache status is checked first, so a cached chapter shows the cached label whatever its
        // pay value.
        if (SqlDataUtils.selectComicCache(mList!![position].zid)) {
            holder.tvFree.visibility = View.VISIBLE
            holder.tvFree.text = "已缓存"
            holder.ivLock.visibility = View.GONE
        } else {
            if (mList!![position].pay == 0) { // 免费章节:0
                holder.tvFree.visibility = View.VISIBLE
                holder.tvFree.text = "免费"
                holder.ivLock.visibility = View.GONE

            } else if (mList!![position].pay == 3) { // 已解锁收费章节:3
                holder.tvFree.visibility = View.GONE
                holder.ivLock.visibility = View.VISIBLE
                holder.ivLock.setImageDrawable(context.getDrawable(R.mipmap.icon_unlock))
            }
            // 未缓存且未解锁的收费章节
            else {
                holder.ivLock.setImageDrawable(context.getDrawable(R.mipmap.icon_lock))
                holder.tvFree.visibility = View.GONE
                holder.ivLock.visibility = View.VISIBLE
            }
        }

        if (mType == "comic") {
            // The chapter's own picture wins; mUrl is used only when that picture is an empty
            // string, and nothing is loaded when both are empty.
            if (mList!![position].pic != "") {
                QUtils.loadImage(
                    holder.ivImg,
                    mList!![position].pic, GlideRoundedCornersTransform(context, 4.0f, GlideRoundedCornersTransform.CornerType.ALL))
            } else if (mUrl != "") {
                QUtils.loadImage(
                    holder.ivImg,
                    mUrl, GlideRoundedCornersTransform(context, 4.0f, GlideRoundedCornersTransform.CornerType.ALL))
            }

            holder.ivImg.visibility = View.VISIBLE

            holder.layoutRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (recycleViewClickListener != null) {
                        // Passes the position captured at bind time, along with the pay value read
                        // from the current list at tap time.
                        recycleViewClickListener.click(
                            position, mList!![position].pay)
                    }
                }
            })
        } else {
            holder.layoutRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (recycleViewClickListener != null) {
                        recycleViewClickListener.click(
                            position, mList!![position].pay)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // Reports zero when the list is null.
        return mList?.size ?: 0
    }

    fun setList(list: List<Chapter>?) {
        // The argument must not be null, because the non-null assertion on it throws.
        mList!!.clear()
        mList!!.addAll(list!!)
        notifyDataSetChanged()
    }

    fun setSort() {
        // Reverses the order in place, so a second call restores the original order.
        mList!!.reverse()
        notifyDataSetChanged()
    }
}
