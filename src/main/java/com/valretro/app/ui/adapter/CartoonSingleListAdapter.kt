/*
 * Shows a list of Book entries, each with a banner image, name, score, state and description.
 * onBindViewHolder reads the Book at the bound position and loads picBanner through
 * QUtils.loadImage with a 3f rounded-corner transform. It wires a tap on the image to the
 * listener, passing the Book's id rather than its row position. setList replaces the backing list
 * and redraws every row, and a null list shows no rows.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.QUtils

class CartoonSingleListAdapter(
    var context: Context,
    private var list: List<Book>?,
    var onRecyclerClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<CartoonSingleListAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(com.btys.app.R.id.item_img)
            val tvName: TextView = itemView.findViewById(com.btys.app.R.id.item_name)
            val tvScore: TextView = itemView.findViewById(R.id.item_score)
            val tvReadUpdate: TextView = itemView.findViewById(R.id.item_read_update)
            val tvDescribe: TextView = itemView.findViewById(R.id.item_describe)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cartoon_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = list!![position]
        QUtils.loadImage(
            holder.ivIcon,
            book.picBanner,
            GlideRoundedCornersTransform(
                context,
                3f,
                GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        holder.tvName.text = book.name
        // For a score of 9 the label reads 9分.
        holder.tvScore.text = "${book.score}分"
        holder.tvReadUpdate.text = book.state
        holder.tvDescribe.text = book.text
        // The listener receives book.id, so a click identifies the Book regardless of which row it
        // occupies.
        holder.ivIcon.setOnClickListener { onRecyclerClick.click(book.id) }
    }

    override fun getItemCount(): Int {
        // Counting a null list as zero rows keeps the !! in onBindViewHolder from running on null.
        return if (list == null) 0 else list!!.size
    }

    /**
     * Passing null clears the list, leaving the view empty.
     */
    fun setList(list: List<Book>?) {
        this.list = list
        notifyDataSetChanged()
    }
}
