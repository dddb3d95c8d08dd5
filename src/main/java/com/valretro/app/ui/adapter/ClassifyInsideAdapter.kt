/*
 * Shows a list of Book entries as cards in one of two layouts, chosen once for the whole adapter
 * by moduleType. onCreateViewHolder picks the holder class from moduleType, and onBindViewHolder
 * then dispatches on that holder class to a setter. Each setter fills the text, sizes the image,
 * loads the picture and wires a row click that reports through onClick. mList may be null, in
 * which case the item count is 0; setList replaces the list and clearList empties it, and both
 * redraw every row.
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
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class ClassifyInsideAdapter(
    var context: Context,
    var mList: MutableList<Book>?,
    var onClick: OnRecyclerViewIndexTypeClick,
    var moduleType: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    companion object {

        /**
         * Holder for the cover layout; every view is looked up once here, so the layout must
         * contain all four ids.
         */
        class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rootView: ConstraintLayout = itemView.findViewById(R.id.item_root)
            var name: TextView = itemView.findViewById(R.id.item_tv_name)
            var img: ImageView = itemView.findViewById(R.id.item_iv_icon)
            var score: TextView = itemView.findViewById(R.id.item_score)

        }

        /**
         * Holder for the layout with the image on the left, which adds author and hint text views
         * to the name, image and score.
         */
        class LeftBigImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rootView: ConstraintLayout = itemView.findViewById(R.id.item_root)
            var name: TextView = itemView.findViewById(R.id.item_name)
            var img: ImageView = itemView.findViewById(R.id.item_img)
            var score: TextView = itemView.findViewById(R.id.item_score)
            var tvAuthor: TextView = itemView.findViewById(R.id.item_author)
            var tvhint: TextView = itemView.findViewById(R.id.item_text_hint)

        }
    }


    /**
     * The branch depends only on moduleType, never on viewType, so all rows of one adapter share a
     * single layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder

        if (moduleType == 1) {//大图左显示
            var v = LayoutInflater.from(context).inflate(R.layout.item_left_img_right_text,null)
            holder = LeftBigImgViewHolder(v)

        } else {
            var v = LayoutInflater.from(context).inflate(R.layout.item_cartoon_cover,null)
            holder = DefaultViewHolder(v)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The non-null assertion holds because RecyclerView only binds positions below
        // getItemCount, which is 0 while mList is null.
        var book = mList!![position]
        if (holder is LeftBigImgViewHolder) {
            setLeftBigImgData(holder, book, position)
        } else if (holder is DefaultViewHolder) {
            setDefaultData(holder, book, position)
        }
    }

    private fun setLeftBigImgData(holder: LeftBigImgViewHolder, book: Book, position: Int) {
        holder.name.text = book.name
        // The score is shown as its string form followed by a fixed literal suffix.
        holder.score.text = book.score.toString() + "分"
        // The cast requires the image's parent in item_left_img_right_text to be a
        // ConstraintLayout, or binding throws ClassCastException. The params are edited in place
        // to dp_190 by dp_130; width rounds via getDimensionPixelSize and height truncates via
        // getDimensionPixelOffset.
        var layout = holder.img.layoutParams as ConstraintLayout.LayoutParams
        layout.width = context.resources.getDimensionPixelSize(R.dimen.dp_190)
        layout.height = context.resources.getDimensionPixelOffset(R.dimen.dp_130)
        QUtils.loadImage(
            holder.img,
            book.pic,
            GlideRoundedCornersTransform(context, 3f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reports the adapter position captured at bind time, with 0 in both other slots.
                onClick.click(0, position, 0)

            }
        })
        holder.tvAuthor.text = book.author.toString()
        holder.tvhint.text = book.text
    }

    private fun setDefaultData(holder: DefaultViewHolder, book: Book, position: Int) {
        holder.name.text = book.name
        holder.score.text = book.score.toString() + "分"
        var layout = holder.img.layoutParams as ConstraintLayout.LayoutParams
        // Same sizing as the left-image card but narrower: dp_110 wide by dp_130 high.
        layout.width = context.resources.getDimensionPixelSize(R.dimen.dp_110)
        layout.height = context.resources.getDimensionPixelOffset(R.dimen.dp_130)
        QUtils.loadImage(
            holder.img,
            book.pic,
            GlideRoundedCornersTransform(context, 3f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClick.click(0, position, 0)

            }
        })
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    /**
     * The new list is stored by reference, so later changes a caller makes to it show up after the
     * next refresh.
     */
    fun setList(list: MutableList<Book>?) {
        mList = list
        notifyDataSetChanged()
    }

    /**
     * Clears the stored list object in place, so any caller holding the same reference sees it
     * emptied too; with a null list nothing happens.
     */
    fun clearList() {
        if (mList != null) {
            mList!!.clear()
            notifyDataSetChanged()
        }
    }

}
