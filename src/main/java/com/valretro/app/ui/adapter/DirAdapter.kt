/*
 * Binds a nullable list of Chapter entries to RecyclerView rows, each showing a name, an optional
 * rounded image and a lock-state icon. onCreateViewHolder inflates item_dir into a DirViewHolder,
 * which finds its views once, and onBindViewHolder fills them from the chapter at that position.
 * Taps pass the row position to the click listener, and setList swaps the whole list and redraws
 * every row.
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
import com.valretro.app.bean.Chapter
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class DirAdapter(
    private var context: Context,
    private var list: MutableList<Chapter>?,
    private var onRecyclerViewClickListener: OnRecyclerViewClickListener
) :
    RecyclerView.Adapter<DirAdapter.Companion.DirViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirViewHolder {
        return DirViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_dir, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DirViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        // The listener gets the position captured at bind time, not the Chapter itself.
        holder.root.setOnClickListener {
            onRecyclerViewClickListener.click(position)
        }
        // Rows are recycled, so both branches set visibility; GONE also collapses the image's
        // space.
        if (list!![position].pic != "") {
            holder.ivImg.visibility=View.VISIBLE
            QUtils.loadImage(holder.ivImg, list!![position].pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        } else {
            holder.ivImg.visibility = View.GONE
        }
        // A pay of 3 shows icon_unlock, a pay of 0 clears the background, and any other value,
        // such as 1, shows icon_lock.
        if (list!![position].pay == 3) {
            holder.tvState.text = ""
            holder.tvState.background = context.getDrawable(R.mipmap.icon_unlock)
        } else {
            if (list!![position].pay == 0) {
                holder.tvState.background = null
            } else {
                holder.tvState.text = ""
                holder.tvState.background = context.getDrawable(R.mipmap.icon_lock)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder's list!! calls only run once a list is
        // set.
        return if (list == null) 0 else list!!.size
    }

    fun setList(list: MutableList<Chapter>?) {
        this.list = list
        notifyDataSetChanged()
    }


    companion object {
        const val TYPE_FIRST = 1
        class DirViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName = itemView.findViewById<TextView>(R.id.itemDir_tv_name)
            val tvState = itemView.findViewById<TextView>(R.id.itemDir_tv_state)
            val root = itemView.findViewById<ConstraintLayout>(R.id.itemDir_root)
            val ivImg = itemView.findViewById<ImageView>(com.btys.app.R.id.item_img)
        }
    }
}
