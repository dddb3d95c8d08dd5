/*
 * Backs a GridView of book covers, filling each cell with name, score and a rounded cover image.
 * It sets no click handlers. Taps are left to the GridView's item click listener, which can get
 * the Book through getItem.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

/**
 * 书封面网格（MyGridView），点击由 GridView 的 onItemClickListener 处理
 */
class BookShowAdapter(private val context: Activity, private val list: List<Book>?, type: Int = 0) : BaseAdapter() {

    /**
     * A null list shows as an empty grid.
     */
    override fun getCount(): Int {
        return list?.size ?: 0
    }

    override fun getItem(position: Int): Book {
        return list!![position]
    }

    /**
     * Ids are just positions, so they do not follow a book when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled view when given. All three fields are rewritten on every call, so
        // nothing from an earlier book remains.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_cartoon_cover, parent, false)
        val book = list!![position]
        view.findViewById<TextView>(R.id.item_tv_name).text = book.name
        view.findViewById<TextView>(R.id.item_score).text = "${book.score}分"
        QUtils.loadImage(
            view.findViewById<ImageView>(R.id.item_iv_icon), book.pic,
            GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        return view
    }
}
