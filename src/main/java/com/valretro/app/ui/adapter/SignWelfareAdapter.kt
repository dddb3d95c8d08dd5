/*
 * Shows a list of sign-in rewards in a RecyclerView, with one item_rec_sign row per entry giving
 * its day and coin amount. Rows at positions below index are drawn highlighted in the theme color
 * with white text, and the remaining rows use a muted style.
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
import com.valretro.app.bean.User
import com.valretro.app.utils.QUtils

class SignWelfareAdapter(
    var context: Context,
    var list: List<User.SignIn>?,
    var index: Int
) :
    RecyclerView.Adapter<SignWelfareAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rec_sign, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds because a null list makes getItemCount return 0, so no row
        // is bound.
        val signIn = list!![position]
        holder.tvDay.text = "第${signIn.day}天"
        holder.tvNum.text = "${signIn.cion}书币"

        // Both branches set both text colors and the background, so a recycled holder never keeps
        // the previous row's style.
        if (position < index) {
            holder.tvDay.setTextColor(context.getColor(R.color.white))
            holder.tvNum.setTextColor(context.getColor(R.color.white))
            holder.view_root.background =
                QUtils.getGradientDrawable(context, 10, R.color.theme_color)
        } else {
            holder.tvDay.setTextColor(context.getColor(R.color.color_99))
            holder.tvNum.setTextColor(context.getColor(R.color.color_33))
            holder.view_root.background = QUtils.getGradientDrawable(context, 10, R.color.color_f9a)
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    companion object {
        /**
         * Looks up the child views once per holder, so binding does not search the layout again.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivIcon: ImageView = view.findViewById(com.btys.app.R.id.item_img)
            val tvDay: TextView = view.findViewById(R.id.item_day)
            val tvNum: TextView = view.findViewById(R.id.item_coin)

            val view_root: ConstraintLayout = view.findViewById(com.btys.app.R.id.root_layout)
        }
    }
}
