/*
 * Binds a list of VideoBean items to cards that show a rounded image, name, state, actor and hit
 * count, and reports taps by position. ViewHolder looks up the child views once for each inflated
 * row. onBindViewHolder fills them from the bean at that position and sends clicks on the image or
 * on the row to the supplied listener.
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

class VideoLikeAdapter(private var context: Context, private var mList: MutableList<VideoBean>?
, private var onClick: OnRecyclerViewClickListener) : RecyclerView.Adapter<VideoLikeAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return VideoLikeAdapter.Companion.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_like, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports 0 for a null list, so no
        // position is bound in that case.
        val bean = mList!![position]
        QUtils.loadImage(holder.ivPic, bean.pic,
            GlideRoundedCornersTransform(context, 1f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.tvName.text = bean.name
        holder.tvState.text = bean.state
        holder.tvStar.text = bean.actor
        // The hit count follows a fixed text prefix, so a hits value of 120 shows as that prefix
        // followed by 120.
        holder.tvSum.text = ("热度${bean.hits}")

        // The image and the whole row report the same position, so a tap on either one calls click
        // with that index.
        holder.ivPic.setOnClickListener { onClick.click(position) }
        holder.rootLayout.setOnClickListener { onClick.click(position) }
    }

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList!!.size
    }


    companion object {
        /**
         * Child views are found once when the row is inflated and are reused on every rebind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: ConstraintLayout = itemView.findViewById(com.btys.app.R.id.root_layout)
            val ivPic: ImageView = itemView.findViewById(R.id.item_pic)
            val tvState: TextView = itemView.findViewById(R.id.item_state)
            val tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            val tvStar: TextView = itemView.findViewById(R.id.item_star)
            val tvSum: TextView = itemView.findViewById(R.id.item_num)
        }
    }

}
