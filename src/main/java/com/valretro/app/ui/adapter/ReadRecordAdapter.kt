/*
 * RecyclerView adapter for a reading-history list, with an edit mode for selecting books. Each row
 * shows a book's cover, name, latest chapter and browse time. A parallel Boolean list, listState,
 * holds one selection flag per position and is rebuilt as all false in init and in setListData.
 * setMode switches rows between showing the selection icon and the open label. choose and
 * chooseAll flip the flags, getDeleteList collects the selected books, and every one of these
 * changes calls notifyDataSetChanged so all rows rebind.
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
import com.valretro.app.bean.BookBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils
import java.util.Collections

class ReadRecordAdapter(
    var context: Context,
    private var list: MutableList<BookBean>?,
    var click: OnRecyclerViewClickListener
) :
    RecyclerView.Adapter<ReadRecordAdapter.ReadViewHolder>() {

    /**
     * When true, rows show the selection icon and hide the open label; when false, the reverse.
     */
    private var mode = false//false不显示，true显示

    //存储选中的状态
    private var listState: MutableList<Boolean>? = null

    /**
     * Adds one false flag per book so that listState[i] belongs to list[i]; listState stays null
     * if no list is given.
     */
    init {
        if (list != null) {
            listState = ArrayList()
            for (data in list!!) {
                listState!!.add(false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_read_history, parent, false)
        return ReadViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReadViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        holder.tvChapter.text = list!![position].new_chapter
        holder.time.text = "浏览时间：" + list!![position].addTime
        QUtils.loadImage(holder.ivIcon, list!![position].book_img,GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        holder.tvOpen.background = QUtils.getGradientDrawable(context, 4, R.color.transparent, 1, R.color.theme_color)

        // The click passes the position captured when the row was bound.
        holder.layout.setOnClickListener { click.click(position) }
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            // INVISIBLE keeps the open label's space in the layout, so the row does not reflow,
            // while the icon hidden below uses GONE.
            holder.tvOpen.visibility = View.INVISIBLE
            // The flag index is the adapter position, matching the order of list.
            if (listState!![position]) {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_edit_selected))
            } else {
                holder.ivState.setImageDrawable(context.getDrawable(R.mipmap.icon_edit_unselected))
            }
        } else {
            holder.ivState.visibility = View.GONE
            holder.tvOpen.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    inner class ReadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: ConstraintLayout = itemView.findViewById(R.id.layout)
        var ivIcon: ImageView = itemView.findViewById(R.id.item_img)
        var tvName: TextView = itemView.findViewById(R.id.item_name)
        var tvChapter: TextView = itemView.findViewById(R.id.item_chapter)
        var time: TextView = itemView.findViewById(R.id.item_time)
        var tvOpen: TextView = itemView.findViewById(R.id.tv_open)
        var ivState: ImageView = itemView.findViewById(R.id.item_iv_state)


    }

    fun setList(list: MutableList<BookBean>?) {
        this.list = list
        setListData()
    }

    fun getList() = list

    fun setListData() {
        listState = ArrayList()
        // orEmpty turns a null list into an empty flag list instead of leaving listState null.
        for (data in list.orEmpty()) {
            listState!!.add(false)
        }
        notifyDataSetChanged()
    }

    fun setMode(mode: Boolean) {
        this.mode = mode
        notifyDataSetChanged()
    }

    fun choose(position: Int) {
        // Flips one flag, for example false to true, then redraws every row.
        listState!!.set(position, !listState!![position]);
        notifyDataSetChanged()
    }

    //全选或取消全选
    fun chooseAll() {
        if (list == null) {
            return
        }
        // An empty list has nothing to toggle, so no refresh is done.
        if (list!!.size > 0) {
            // If every row is selected, all flags are cleared; otherwise all are set. For example,
            // [true, false, true] becomes all true, and [true, true] becomes all false.
            if (!listState!!.contains(false)) {
                Collections.fill(listState, false)
            } else {
                Collections.fill(listState, true)
            }
            notifyDataSetChanged()
        }
    }

    fun getDeleteList(): List<BookBean> {
        if (listState == null) {
            return ArrayList()
        }
        val data = ArrayList<BookBean>()
        // Keeps the books whose flag is true, in list order; for example, flags [false, true]
        // return only list[1].
        for (i in listState!!.indices) {
            if (listState!![i]) {
                data.add(list!![i])
            }
        }
        return data
    }
}
