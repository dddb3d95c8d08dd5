/*
 * Binds CommentBean items into comment rows that show the author, text, time, like count with a
 * liked or unliked icon, and a reply count. mType picks the row variant. Types 0 and 1 show a
 * nested reply list built with CommentReplyAdapter, types 1 and 2 show a select icon, and other
 * values show a divider line instead of replies. Taps go to one listener as an action code plus
 * the row position: 1 for the content or replies, 2 for the like count, and 3 for the select icon.
 * addCommentData, delOneComment and updateOneLike change the list in place and then rebind every
 * row.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils

class CommentAdapter(
    var context: Context,
    var mList: MutableList<CommentBean>?,
    var mOnClick: OnRecyclerViewIndexClick,
    var mType: Int = 0
) : RecyclerView.Adapter<CommentAdapter.Companion.CommentViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount returns 0 for a null list, so no row
        // is bound without a list.
        val data = mList!![position]
        QUtils.loadImage(holder.ivImg, data.pic)
        holder.tvName.text = data.username
        FontUtils.setTextBold(holder.tvName)
        holder.tvContent.text = data.replyContent
        holder.tvTime.text = data.time
        holder.tvLikeNum.text = data.zanNUm.toString()
        holder.layoutReply.background =
            QUtils.getGradientDrawable(context, 6, R.color.color_f9)
        // Builds the reply-count label from reply_num; for example, a reply_num of 3 puts 3 into
        // the label's text.
        holder.tvCommentNum.text = "查看共" + data.reply_num + "条回复"
        // "1" is the value updateOneLike writes after a like, and any other value shows the
        // unselected icon.
        if (data.is_zan() == "1") {
            holder.tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.icon_comment_select,
                    null
                ), null, null, null
            );
        } else {
            holder.tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.icon_comment_unselect,
                    null
                ), null, null, null
            );
        }
        when (mType) {
            0, 1 -> {
                if (data.reply.size > 0) {
                    holder.layoutReply.visibility = View.VISIBLE
                    val linearLayoutManager = LinearLayoutManager(context);
                    linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                    holder.recycler.layoutManager = linearLayoutManager
                    // The recycler can keep a holder across binds, so the spacing decoration is
                    // added only once; without this check each rebind would add another 5dp gap.
                    if (holder.recycler.itemDecorationCount == 0) holder.recycler.addItemDecoration(
                        LinearLayoutDecoration(
                            QUtils.dip2px(context, 5f),
                            true
                        )
                    );
                    // A new nested adapter is made on each bind, and tapping any reply reports
                    // code 1 with the outer comment's position, not the reply's index.
                    holder.recycler.adapter =
                        CommentReplyAdapter(context, data.reply, object : OnRecyclerViewClickListener {
                            override fun click(index: Int) {
                                mOnClick.click(1, position)
                            }
                        });
                    holder.layoutReply.setOnClickListener {
                        mOnClick.click(1, position)
                    }
                } else {
                    holder.layoutReply.visibility = View.GONE
                }
                // Type 1 shows replies the same way as type 0 and additionally shows the divider
                // line and the select icon.
                if (mType == 1) {
                    holder.vLine.visibility = View.VISIBLE
                    holder.ivSelect.visibility = View.VISIBLE
                }
            }
            2 -> {
                holder.layoutReply.visibility = View.GONE
                holder.ivSelect.visibility = View.VISIBLE
            }
            else -> {
                holder.layoutReply.visibility = View.GONE
                holder.vLine.visibility = View.VISIBLE
            }
        }
        //开始点击事件设置
        holder.tvContent.setOnClickListener {
            mOnClick.click(1, position)
        }
        holder.tvLikeNum.setOnClickListener {
            mOnClick.click(2,position)
        }
        holder.ivSelect.setOnClickListener {
            mOnClick.click(3, position)
        }
    }

    fun addCommentData(data: MutableList<CommentBean>) {
        if(mList == null){
            // When no list exists yet, the given list object itself becomes the backing list, so
            // later additions and removals act on it.
            mList = data
        }else{
            mList!!.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun delOneComment(index:Int){
        if(mList!=null){
            // index must be within the list; the whole list is rebound, so rows after the removed
            // one show their new positions.
            mList!!.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     *修改点赞数量
     *index  修改数据index
     */
    fun updateOneLike(index:Int,cancel:Boolean){
        if(mList!=null){
            try {
                // Counts are stored as strings and parsed here; "12" becomes "11" when cancelling
                // and "13" when liking. A count that isn't a number is logged and left unchanged.
                if (cancel) {
                    //取消点赞
                    mList!![index].zanNUm = (mList!![index].zanNUm.toInt() - 1).toString()
                } else {
                    //新增点赞
                    mList!![index].zanNUm = (mList!![index].zanNUm.toInt() + 1).toString()
                }
            }catch (e:Exception){
                Logger.i("CommentAdapter","设置点赞信息异常")
            }
            notifyDataSetChanged()
            // The like flag is written either way, "0" on cancel and "1" on a like, so the icon
            // chosen in onBindViewHolder follows it.
            mList!![index].set_zan(if(cancel) "0" else "1")
        }
    }

    companion object {
        class CommentViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val ivImg: ImageView = itemview.findViewById(com.btys.app.R.id.item_img)
            val tvName: TextView = itemview.findViewById(com.btys.app.R.id.item_name)
            val ivSelect: ImageView = itemview.findViewById(com.btys.app.R.id.item_select)
            val tvContent: TextView = itemview.findViewById(com.btys.app.R.id.item_content)
            val tvTime: TextView = itemview.findViewById(com.btys.app.R.id.item_time)
            val tvLikeNum: TextView = itemview.findViewById(com.btys.app.R.id.item_like_num)
            val layoutReply: ConstraintLayout = itemview.findViewById(com.btys.app.R.id.reply_layout)
            val recycler: RecyclerView = itemview.findViewById(R.id.reply_recycler)
            val tvCommentNum: TextView = itemview.findViewById(com.btys.app.R.id.tv_comment_num)
            val vLine: View = itemview.findViewById(com.btys.app.R.id.v_line)
        }
    }
}
