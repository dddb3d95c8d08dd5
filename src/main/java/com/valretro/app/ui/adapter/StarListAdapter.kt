/*
 * Shows VideoBean entries as rows with a name, a state text and a rounded cover image. A tap on
 * the image passes the video's vid through OnRecyclerViewClickListener. In StarBankAdapter that
 * same listener type carries a list index instead, so callers of this adapter must treat the value
 * as an id. The list is non-null, so no null checks are needed.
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
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class StarListAdapter(private val context: Context, private val mList: MutableList<VideoBean>, private var onClick: OnRecyclerViewClickListener) : RecyclerView.Adapter<StarListAdapter.Companion.OneViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OneViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record_vod, parent, false))
    override fun onBindViewHolder(holder: OneViewHolder, position: Int) {
        val bean = mList[position]
        holder.tvName.text = bean.name
        // The state string goes into the update label.
        holder.tvUpdate.text = bean.state
        QUtils.loadImage(holder.ivPic,bean.pic, GlideRoundedCornersTransform(context, 4f,
            GlideRoundedCornersTransform.CornerType.ALL))
        // This sends bean.vid instead of the position, so the receiver can act on the video
        // directly.
        holder.ivPic.setOnClickListener { onClick.click(bean.vid) }
    }
    override fun getItemCount() = mList.size
    companion object {
        /**
         * Each view is looked up once, when the row is inflated, and reused on every bind.
         */
        class OneViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout:ConstraintLayout = itemView.findViewById(R.id.item_layout)
            val ivPic:ImageView = itemView.findViewById(R.id.item_pic)
            val ivState:ImageView = itemView.findViewById(R.id.item_change_state)
            val tvUpdate:TextView = itemView.findViewById(R.id.item_update)
            val tvName:TextView = itemView.findViewById(R.id.item_name)
        }
    }
}
