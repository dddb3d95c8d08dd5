/*
 * Shows invited users, one row per InviteUser, with the nickname and the VIP days earned.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.InviteFriendBean

/** 我邀请的好友及奖励 */
class InviteAwardAdapter(
    private val context: Activity,
    var mList: MutableList<InviteFriendBean.InviteUser>?
) : RecyclerView.Adapter<InviteAwardAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invite_award, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are bound only when getItemCount is above 0, which needs a non-null mList, so the
        // !! holds.
        val user = mList!![position]
        holder.tvName.text = user.nickname
        // e.g. vipday 7 gives "奖励7天VIP".
        holder.tvText.text = "奖励${user.vipday}天VIP"
    }

    /**
     * mList is a public var; a caller that replaces it must call a notify method for the rows to
     * follow.
     */
    override fun getItemCount() = mList?.size ?: 0

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.item_name)
            val tvText: TextView = view.findViewById(R.id.item_text)
        }
    }
}
