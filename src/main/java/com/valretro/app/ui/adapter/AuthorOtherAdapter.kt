/*
 * Shows a nullable list of Book.BottomBook items as RecyclerView rows inflated from
 * include_high_head, binding each book's cover image and name. The adapter keeps the list itself,
 * and setList swaps it and forces a full rebind. Taps on a cover go to the supplied listener with
 * the row position.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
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
import com.valretro.app.utils.ScreenUtils

class AuthorOtherAdapter(
    private val context: Context,
    private var list: List<Book.BottomBook>?,
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener
) : RecyclerView.Adapter<AuthorOtherAdapter.Companion.AuthorOtherViewHolder>() {


    companion object {
        /**
         * Looks up the row's views once, when the holder is created, so that binding does not
         * repeat findViewById calls.
         */
        class AuthorOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvBookName: TextView = itemView.findViewById(R.id.itemCityScore_tv_bookName)
            val tvScore: TextView = itemView.findViewById(R.id.itemCityScore_tv_score)
            val tvText: TextView = itemView.findViewById(R.id.itemCityScore_tv_text)
            val ivIcon: ImageView = itemView.findViewById(R.id.itemCityScore_iv_icon)
            val tvState: TextView = itemView.findViewById(R.id.tv_state)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorOtherViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.include_high_head, parent, false)
        return AuthorOtherViewHolder(view)
    }

    override fun onBindViewHolder(holder: AuthorOtherViewHolder, position: Int) {
        // The non-null assertion depends on RecyclerView binding only positions below
        // getItemCount, which returns zero while the list is null.
        val data = list!![position]

        //设置图片宽高
        val layoutParams1 = holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams
        // Width is 30% of the screen width and height is 1.25 times that width. For example, a
        // 1080 px wide screen gives 324 x 405 px.
        layoutParams1.width = (ScreenUtils.getDmWidth() * 0.3f).toInt()
        layoutParams1.height = (layoutParams1.width * 1.25f).toInt()

        // Loads data.pic with all four corners rounded by a radius of 4.
        QUtils.loadImage(
            holder.ivIcon,
            data.pic,
            GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(ResourcesCompat.getColor(context.resources, R.color.color_f4, null))
        // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the right corners get the 10 dp radius.
        val dp_10 = QUtils.dip2px(context, 10f).toFloat()
        gradientDrawable.cornerRadii =
            floatArrayOf(0f, 0f, dp_10, dp_10, dp_10, dp_10, 0f, 0f)//上左,上右,下右,下左

        holder.tvBookName.text = data.name

        //设置点击事件
        holder.ivIcon.setOnClickListener { onRecyclerViewClickListener.click(position) }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return list?.size ?: 0
    }


    /**
     * Passing null empties the view. Because of notifyDataSetChanged, every visible row is
     * rebound.
     */
    fun setList(list: List<Book.BottomBook>?) {
        this.list = list
        notifyDataSetChanged()
    }


}
