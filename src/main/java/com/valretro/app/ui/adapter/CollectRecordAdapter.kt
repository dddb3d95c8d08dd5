/*
 * Binds a list of VideoBean items into one of two row layouts, chosen once by the constructor's
 * type, and keeps a list of Boolean selection flags at the same indexes as the items. In edit mode
 * each row shows a check icon that reflects its flag. choose and chooseAll change the flags, and
 * getDeleteList collects the items whose flags are true. New data should go through setListData,
 * because it rebuilds the flags to match the new list's length. Tapping a row's picture reports
 * that row's position to the click listener.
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
import java.util.Collections

/**
 * 播放记录与收藏列表显示
 */
class CollectRecordAdapter(
    private var context: Context,
    private var mList: List<VideoBean>,
    private var mType: Int,
    private var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //存储,选中state
    private var listState: MutableList<Boolean>? = null

    //列表正常  true 编辑模式
    private var mode: Boolean = false

    /**
     * Starts every item unselected so the flag list and mList have equal length; for example, a
     * three-item list gives [false, false, false].
     */
    init {
        if (mList != null) {
            listState = mutableListOf()
            for (data in mList.indices) {
                listState!!.add(false)
            }
        }
    }

    /**
     * Every row reports the same type, the constructor's mType, so one adapter instance never
     * mixes the two layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 uses the record row layout, and any other value uses the special-layout card with
        // TwoViewHolder.
        return if (viewType == 0) {
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.item_record_vod, parent, false);
            OneViewHolder(inflate);
        } else {
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.home_special_layout, parent, false);
            TwoViewHolder(inflate);
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OneViewHolder) {
            oneViewShow(holder, position)
        } else if (holder is TwoViewHolder) {
            twoViewShow(holder, position)
        }
    }

    /**
     * 第一种样式
     */
    private fun oneViewShow(holder: OneViewHolder, position: Int) {
        val bean = mList[position]
        holder.tvName.text = bean.name
        holder.tvUpdate.text = bean.state
        QUtils.loadImage(
            holder.ivPic,
            bean.pic,
            GlideRoundedCornersTransform(
                context,
                4.0f, GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        //表示编辑模式
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            // Reads the flag at the same index as the item, which relies on listState having been
            // sized from the current mList.
            if (listState!![position]) {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_checked))
            } else {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_check_not))
            }
        } else {
            holder.ivState.visibility = View.GONE
        }
        holder.ivPic.setOnClickListener {
            onClick.click(position)
        }
    }

    /**
     * 第二种样式
     */
    private fun twoViewShow(holder: TwoViewHolder, position: Int) {
        val videoBean = mList[position]
        QUtils.loadImage(
            holder.ivIcon,
            videoBean.pic,
            GlideRoundedCornersTransform(
                context,
                4.0f, GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        holder.tvTitle.text = videoBean.name
        // Gives the title a rounded background drawn with color_f9, built fresh on each bind.
        holder.tvTitle.background =
            QUtils.getGradientDrawable(context, 4, R.color.color_f9)
        //表示编辑模式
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
        holder.ivIcon.setOnClickListener {
            onClick.click(position)
        }
    }


    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    fun setListData(list: List<VideoBean>) {
        // Rebuilds the flags before swapping the list, so any earlier selection is dropped;
        // switching from 5 items to 2 leaves two false flags.
        listState = mutableListOf()
        for (data in list.indices) {
            listState!!.add(false)
        }
        mList = list
        notifyDataSetChanged()
    }

    /**
     * 切换编辑模式
     */
    fun setMode(mode: Boolean) {
        this.mode = mode
        // Rebinds every row, because each row's check icon visibility depends on the mode.
        notifyDataSetChanged()
    }

    /**
     * 设置选中
     */
    fun choose(position: Int) {
        // Toggles one flag, so calling it twice on the same position restores the flag, and only
        // that row is rebound.
        listState!![position] = !listState!![position]
        notifyItemChanged(position)
    }

    /**
     * 设置全选
     */
    fun chooseAll() {
        if (mList != null && (mList?.size ?: 0) > 0) {
            // Works as a toggle: if any item is unselected, all become selected, and only when all
            // are selected are they cleared. [true, false, true] becomes all true, and [true,
            // true] becomes all false. An empty list changes nothing.
            if (listState!!.contains(false)) {
                Collections.fill(listState!!, true)
            } else {
                Collections.fill(listState!!, false)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * 获取选中列表
     */
    fun getDeleteList(): List<VideoBean> {
        if (listState == null) {
            return mutableListOf()
        }
        val list = mutableListOf<VideoBean>()
        // Walks the flags in index order, so the result keeps list order; flags [false, true,
        // true] return the items at 1 and 2.
        for (data in listState!!.indices) {
            if (listState!![data]) {
                list.add(mList[data])
            }
        }
        return list
    }

    /**
     * 历史记录
     * 收藏专用
     */
    companion object {
        class OneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout: ConstraintLayout = itemView.findViewById(R.id.item_layout)
            val ivPic: ImageView = itemView.findViewById(R.id.item_pic)
            val ivState: ImageView = itemView.findViewById(R.id.item_change_state)
            val tvUpdate: TextView = itemView.findViewById(R.id.item_update)
            val tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
        }

        class TwoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.item_pic)
            val tvTitle: TextView = itemView.findViewById(R.id.item_title)
            val ivState: ImageView = itemView.findViewById(R.id.item_change_state)
        }
    }
}
