/*
 * Shows a list of VideoBean records in a RecyclerView, using one of two row layouts chosen by the
 * constructor's mType. When mType is 1, rows are grouped under titles and show a duration, a VIP
 * badge and an optional check mark. Any other mType gives plain rows with only a cover and a name.
 * A parallel Boolean list, listState, holds one checked flag per record by index. setListData
 * rebuilds it, choose and chooseAll change it, and getDeleteList reads it back to collect the
 * checked records. Each of these calls, and setMode, ends with notifyDataSetChanged, so every row
 * is bound again.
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
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils

import java.util.ArrayList
import java.util.Collections

class MineHistoryAdapter(private var context: Context,private var list: MutableList<VideoBean>?, private var onClick: OnRecyclerViewClickListener, private var mType:Int=0) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mode = false
    private var mTitle = false
    private var mTitle1 = false
    /**
     * Kept the same length as list, so index i here is the checked flag for list[i]; it is null
     * when the constructor gets a null list.
     */
    private var listState: MutableList<Boolean>? = null

    init {
        if (list != null) {
            listState = ArrayList()
            for (i in list!!.indices) {
                listState!!.add(false)
            }
        }
    }

    /**
     * Every row gets the same type, so one adapter never mixes the two layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
            MoreViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mine_history, parent, false)
            OtherViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MoreViewHolder) {
            moreViewShow(holder, position)
        } else if (holder is OtherViewHolder) {
            otherViewShow(holder, position)
        }
    }

    private fun otherViewShow(holder: OtherViewHolder, position: Int) {
        val bean: VideoBean = list!![position]
        QUtils.loadImage(holder.ivCover, bean.pic, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        holder.tvName.text = bean.name
        holder.tvOther.visibility = View.GONE
        // The click looks up vid from list at click time, using the position captured when the row
        // was bound.
        holder.ivCover.setOnClickListener { onClick.click(list!![position].vid) }
    }


    private fun moreViewShow(holder: MoreViewHolder, position: Int) {
        val bean: VideoBean = list!![position]
        // 本分组的标题是否已在上方(记录按分组排列，看上一条)
        val prev = if (position > 0) list!![position - 1] else null
        // mTitle means the previous record is in the week group, and mTitle1 means a previous
        // record exists but is in the other group. For example, with types "7", "7", "3": row 0
        // has no previous record and shows "一周内". Row 1 follows a "7", so its title is hidden. Row
        // 2 follows a "7", so mTitle1 is false and it shows "更早".
        mTitle = prev != null && (prev.type == "7" || prev.type == "0")
        mTitle1 = prev != null && !mTitle
        Logger.i("mTitle",mTitle.toString()+"---"+position.toString())
        // Types "7" and "0" belong to the week group; any other value goes to the earlier group.
        if (bean.type == "7" || bean.type == "0") {
            if (!mTitle) {
                holder.tvTitle.visibility = View.VISIBLE
                mTitle = true
                holder.tvTitle.text = "一周内"
            }else{
                holder.tvTitle.visibility = View.GONE
            }
        } else {
            if (!mTitle1) {
                holder.tvTitle.visibility = View.VISIBLE
                mTitle1 = true
                holder.tvTitle.text = "更早"
            }else{
                holder.tvTitle.visibility = View.GONE
            }
        }
        QUtils.loadImage(
            holder.ivCover,
            bean.pic,
            GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.tvName.text = bean.name
        holder.tvOther.text = bean.duration.toString()
        holder.ivCover.setOnClickListener {
            // With mType 1 the cover click reports the position; otherwise it reports the record's
            // vid.
            if (mType==1){
                onClick.click(position)
            }else {
                onClick.click(list!![position].vid)
            }
        }
        holder.ivState.setOnClickListener { onClick.click(position) }
        holder.rootLayout.setOnClickListener { onClick.click(position) }
        // A pay value of 1 shows the VIP badge; any other value hides it.
        when(bean.pay){
            1-> holder.ivVip.visibility = View.VISIBLE
            else ->holder.ivVip.visibility = View.GONE
        }
        // Check marks appear only while the mode is on, and each icon reflects listState at the
        // same index.
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            if (listState!![position]) {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_checked))
            } else {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_check_not))
            }
        } else {
            holder.ivState.visibility = View.GONE
        }
    }
    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return if (list == null) 0 else list!!.size
    }

    // 设置模式
    fun setMode(mode: Boolean) {
        this.mode = mode
        // Clears both title flags before every row is bound again.
        mTitle=false
        mTitle1=false
        notifyDataSetChanged()
    }

    fun choose(position: Int) {
        mTitle=false
        mTitle1=false
        // Flips one flag; position must lie within listState.
        listState!![position] = !listState!![position]
        this.notifyDataSetChanged()
    }

    // 全选操作
    fun chooseAll() {
        if (list != null) {
            if (list!!.size > 0) {
                // If any row is unchecked, all rows become checked; otherwise all become
                // unchecked. For example, true,false becomes true,true, and true,true becomes
                // false,false. An empty list changes nothing.
                if (listState!!.contains(false)) {
                    Collections.fill(listState, true)
                } else {
                    Collections.fill(listState, false)
                }
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the checked records in list order, or an empty list when listState is null.
     */
    fun getDeleteList(): MutableList<VideoBean>? {
        if (listState == null) {
            return ArrayList()
        }
        val temp: MutableList<VideoBean> = ArrayList()
        for (i in listState!!.indices) {
            if (listState!![i]) temp.add(list!![i])
        }
        return temp
    }

    fun setListData(list: MutableList<VideoBean>) {
        // The new flags are all false and sized to the new list, so any earlier selection is
        // dropped.
        listState = ArrayList()
        for (i in list.indices) {
            listState!!.add(false)
        }
        this.list = ArrayList()
        this.list = list
        this.notifyDataSetChanged()
    }

    companion object {
        /**
         * Plain row with a cover, a name and an extra text that binding always hides.
         */
        class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivCover: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
            val tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            val tvOther: TextView = itemView.findViewById(R.id.item_other)
        }

        /**
         * Grouped row that adds a title, a VIP badge, a check mark and a clickable root layout.
         */
        class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.item_title)
            val ivCover: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
            val tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            val tvOther: TextView = itemView.findViewById(R.id.item_other)
            val ivVip: ImageView = itemView.findViewById(R.id.item_vip)
            val ivState: ImageView = itemView.findViewById(R.id.item_state)
            val rootLayout: ConstraintLayout = itemView.findViewById(com.btys.app.R.id.root_layout)
        }
    }
}
