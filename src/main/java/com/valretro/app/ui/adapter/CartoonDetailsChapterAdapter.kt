/*
 * Lists the chapters of a cartoon as image tiles, each with a name and a lock overlay. Each bind
 * uses the chapter's own pic, or the fallback stored by setPic when that pic is the empty string,
 * and chooses the overlay from chapter.pay. setList swaps the list and redraws every row. setPic
 * only stores the fallback, so for the first draw to use it, it must be called before setList.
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
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class CartoonDetailsChapterAdapter(
    var mContext: Context,
    private var mList: List<Chapter>?,
    var onClick: OnRecyclerViewClickListener,
) : RecyclerView.Adapter<CartoonDetailsChapterAdapter.Companion.ViewHolder>() {

    /**
     * Holds the fallback image for chapters with an empty pic; it is kept when setList replaces
     * the list.
     */
    private var mPic: String = ""

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivImg: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
            var ivLock: ImageView = itemView.findViewById(R.id.iv_lock)
            var tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            var layout: RelativeLayout = itemView.findViewById(R.id.lock_layout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_cartoon_details_chapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter = mList!![position]
        // Only an exactly empty pic falls back to mPic; any other value, including whitespace, is
        // passed to the loader as is.
        val src = if (chapter.pic != "") {
            chapter.pic
        } else {
            mPic
        }
        QUtils.loadImage(
            holder.ivImg,
            src,
            GlideRoundedCornersTransform(
                mContext,
                3f,
                GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        holder.tvName.text = chapter.name
        // Every branch sets the overlay visibility explicitly because ViewHolders are recycled. A
        // row that showed a lock for an earlier chapter must be hidden again when it is rebound to
        // a chapter with pay 0. Any value other than 0 or 3, for example 1 or 2, takes the locked
        // branch.
        when (chapter.pay) {
            0 -> {
                // no lock overlay
                holder.layout.visibility = View.GONE
            }
            3 -> {
                // unlocked icon
                holder.layout.visibility = View.VISIBLE
                holder.ivLock.setImageDrawable(mContext.getDrawable(R.mipmap.icon_unlock_white))
            }
            else -> {
                // locked icon
                holder.ivLock.setImageDrawable(mContext.getDrawable(R.mipmap.icon_lock_white))
                holder.layout.visibility = View.VISIBLE
            }
        }

        // Only the image is clickable, and the listener gets the bound position rather than the
        // chapter.
        holder.ivImg.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList!!.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is also how a fallback set earlier
     * through setPic reaches rows already on screen.
     */
    fun setList(list: List<Chapter>?) {
        mList = list
        notifyDataSetChanged()
    }

    // fallback image for chapters without their own picture
    fun setPic(pic: String) {
        mPic = pic
    }
}
