/*
 * Shows a list of ExchangeBean records in a RecyclerView, using one type fixed at construction to
 * choose the row layout and binding for every item. onCreateViewHolder maps that type to one of
 * three holders. onBindViewHolder dispatches on the holder's class to the matching bind method,
 * which copies the bean at that position into the holder's views. Coin and exchange rows pick
 * their amount text and colour from a numeric code on the bean, while video rows load a rounded
 * image and pass the bean's vid to the click listener.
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
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.QUtils

/**
 * mList may be null and mType is shared by all rows, so one adapter instance never mixes layouts.
 */
class ExchangeRecordAdapter(
    private var context: Context,
    private var mList: List<ExchangeBean>?,
    private var mType: Int,
    private var onClick: OnRecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Ignores position, so every row reports the same view type and gets the same holder class.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }

    /**
     * Type 0 gives OneViewHolder and type 1 gives TwoViewHolder. Any other value, such as 2, gives
     * ThreeViewHolder, which inflates the same item_gold_record layout as type 0 and so has the
     * same view ids.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> OneViewHolder(
                LayoutInflater.from(
                    context
                ).inflate(R.layout.item_gold_record, parent, false)
            )

            1 -> TwoViewHolder(
                LayoutInflater.from(
                    context
                ).inflate(R.layout.item_video_record, parent, false)
            )

            else -> ThreeViewHolder(
                LayoutInflater.from(
                    context
                ).inflate(R.layout.item_gold_record, parent, false)
            )
        }
    }

    /**
     * The holder class, not the position, selects the bind method.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OneViewHolder) {
            oneBindView(holder, position)
        } else if (holder is TwoViewHolder) {
            twoBindView(holder, position)
        } else if (holder is ThreeViewHolder) {
            threeBindView(holder, position)
        }
    }

    /**
     * 金币记录适配
     */
    private fun oneBindView(holder: OneViewHolder, position: Int) {
        // When mList is null, getItemCount returns 0, so no bind call reaches this non-null
        // assertion.
        val bean = mList!![position]
        holder.tvTitle.text = bean.text
        holder.tvTime.text = bean.addtime
        FontUtils.setTextBold(holder.tvTitle)
        // cid 1 gives a plus sign with color_ff74, cid 2 a minus sign with color_33, and cid 3 a
        // minus sign with color_ff1. For example, cid 2 with cion 50 shows "-50" followed by the
        // coin unit. Any other cid gives empty text and leaves the colour unchanged.
        val rew = when (bean.cid) {
            1 -> {
                holder.tvNumber.setTextColor(context.getColor(R.color.color_ff74))
                "+${bean.cion}金币"
            }

            2 -> {
                holder.tvNumber.setTextColor(context.getColor(R.color.color_33))
                "-${bean.cion}金币"
            }

            3 -> {
                holder.tvNumber.setTextColor(context.getColor(R.color.color_ff1))
                "-${bean.cion}金币"
            }

            else -> ""
        }
        holder.tvNumber.text = rew
    }

    /**
     * 视频记录适配
     */
    private fun twoBindView(holder: TwoViewHolder, position: Int) {
        val bean = mList!![position]
        holder.tvName.text = bean.name
        holder.tvState.text = bean.state
        // Loads the picture with 6f rounded corners on all four corners.
        QUtils.loadImage(
            holder.ivImg,
            bean.pic,
            GlideRoundedCornersTransform(context, 6f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        FontUtils.setTextBold(holder.tvName)
        // Setting the listener on each bind replaces the one left from the row's earlier bean, so
        // the click reports the vid of the bean shown now.
        holder.ivImg.setOnClickListener { onClick.click(bean.vid) }
    }

    /**
     * 兑换记录适配
     */
    private fun threeBindView(holder: ThreeViewHolder, position: Int) {
        val bean = mList!![position]
        holder.tvTitle.text = bean.text
        holder.tvTime.text = bean.addtime
        FontUtils.setTextBold(holder.tvTitle)
        // type 1 shows bean.day as a VIP duration in color_ff74, type 2 shows it as a coin amount
        // in color_33, and any other type shows empty text.
        val rew = when (bean.type) {
            1 -> {
                holder.tvNumber.setTextColor(context.getColor(R.color.color_ff74))
                "兑换${bean.day}天VIP"
            }

            2 -> {
                holder.tvNumber.setTextColor(context.getColor(R.color.color_33))
                "兑换${bean.day}金币"
            }

            else -> {
                ""
            }
        }
        holder.tvNumber.text = rew
    }


    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return mList?.size ?: 0
    }

    companion object {


        /**
         * 金币记录
         */
        class OneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView =  itemView.findViewById(R.id.item_title)
            val tvTime: TextView = itemView.findViewById(R.id.item_time)
            val tvNumber: TextView = itemView.findViewById(R.id.item_number)
        }

        /**
         * 视频记录
         */
        class TwoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivImg: ImageView = itemView.findViewById(R.id.item_img)
            val tvState: TextView = itemView.findViewById(R.id.item_state)
            val tvName: TextView = itemView.findViewById(R.id.item_name)
        }

        /**
         * 兑换记录
         */
        class ThreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView =  itemView.findViewById(R.id.item_title)
            val tvTime: TextView = itemView.findViewById(R.id.item_time)
            val tvNumber: TextView = itemView.findViewById(R.id.item_number)
        }


    }

}
