/*
 * Binds the shelf's Book list to comic cards that show a rounded-corner cover, the name, the
 * newest chapter and the "已看" read record. Alongside the books it keeps a list of Boolean
 * selection flags, one per book at the same index. When mode is on, every card shows a check icon
 * that reflects its flag. choose flips one flag, chooseAll selects or clears all of them, and
 * getDeleteList returns the books whose flags are set. A card click only reports its position to
 * the listener; the caller decides whether to call choose.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils
import java.util.Collections

/**
 * 书架漫画列表的Adapter
 */
class ShelfCartoonAdapter(
    var context: Context,
    var mList: List<Book>,
    var onClick: OnRecyclerViewClickListener
) :
    RecyclerView.Adapter<ShelfCartoonAdapter.Companion.ViewHolder>() {

    /**
     * One flag per book, matched to mList by index. Every flag starts false here and in
     * setListData.
     */
    private var listState: MutableList<Boolean>? = null
    /**
     * Delete mode, switched by setMode. When true, bind shows the state icon on every row; when
     * false it hides it.
     */
    private var mode = false

    init {
        if (mList != null) {
            listState = arrayListOf()
            for (i in mList.indices) {
                listState!!.add(false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_shelf_cartoon, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = mList[position]
        QUtils.loadImage(
            holder.ivImg,
            book.pic,
            GlideRoundedCornersTransform(
                context,
                4f,
                GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        holder.tvName.text = book.name
        holder.tvNewChapter.text = book.zName
        holder.tvRead.text = "已看：" + book.recordName

        // The listener receives the position captured at bind time; clicking never changes a flag
        // by itself.
        holder.root.setOnClickListener {
            onClick.click(position)
        }
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            // The flag at the book's own index picks the checked or unchecked drawable.
            if (listState!![position]) {
                holder.ivState.background =
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icon_checked, null)
            } else {
                holder.ivState.background =
                    ResourcesCompat.getDrawable(context.resources, R.mipmap.icon_check_not, null)
            }
        } else {
            // Set to GONE explicitly so a recycled holder does not keep the icon it showed while
            // mode was on.
            holder.ivState.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Flips a single flag and rebinds only that row. The new icon is visible only while mode is
     * true.
     */
    fun choose(position: Int) {
        listState!![position] = !listState!![position]
        notifyItemChanged(position)
    }

    fun chooseAll() {
        if (mList.size > 0) {
            // If no flag is false, every book is selected, so all flags are cleared; otherwise all
            // are set. For example, [true, false, true] becomes all true, and [true, true] becomes
            // all false.
            if (!listState!!.contains(false)) {
                Collections.fill(listState!!, false)
            } else {
                Collections.fill(listState!!, true)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * 设置模式
     * @param mode 显示删除模式
     */
    fun setMode(mode: Boolean) {
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Builds a new all-false flag list sized to the new books before swapping the list in. This
     * keeps both lists the same length and drops earlier selections.
     */
    fun setListData(list: List<Book>) {
        listState = arrayListOf()
        for (i in list.indices) {
            listState!!.add(false)
        }
        mList = arrayListOf()
        mList = list
        notifyDataSetChanged()
    }

    fun getDeleteList(): List<Book> {
        if (listState == null) {
            return arrayListOf()
        }
        val list = ArrayList<Book>()
        // Walks the flags in order, so the result keeps list order. Flags [false, true, true] over
        // books A, B, C give [B, C].
        for (i in listState!!.indices) {
            if (listState!![i]) {
                list.add(mList[i])
            }
        }
        return list
    }

    companion object {
        /**
         * Looks up each child view once when the holder is created, so binding only sets values.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var root: ConstraintLayout = itemView.findViewById(R.id.layout_root)
            var ivImg: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
            var tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            var tvNewChapter: TextView = itemView.findViewById(R.id.item_new_chapter)
            var tvRead: TextView = itemView.findViewById(R.id.item_read_chapter)
            var ivState: ImageView = itemView.findViewById(R.id.item_shelf_iv_state)
        }
    }
}
