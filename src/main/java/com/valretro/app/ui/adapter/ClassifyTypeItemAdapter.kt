/*
 * Builds a filter panel from a list of ConditionBean entries. Position 0 is always a header of
 * multi-select tag checkboxes, and every other position is a row showing a name and a group of
 * radio buttons. Toggling a header tag adds or removes its text in tagsList, which lives as long
 * as the adapter, and passes the whole list to onListClick. Tapping a radio button reports its row
 * position and option index through onClick.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.ConditionBean
import com.valretro.app.bean.FlowTag
import com.valretro.app.inf.OnClickResultList
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.ui.view.FlowRadioGroup
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.utils.QUtils

class ClassifyTypeItemAdapter(
    private var context: Context,
    private var list: List<ConditionBean>?,
    private var onClick: OnRecyclerViewIndexClick, private var onListClick: OnClickResultList?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvFlow: FlowTagLiveList = itemView.findViewById(R.id.rg_flow)
            val tvMore: TextView = itemView.findViewById(R.id.tv_more_label)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
            val flowRg: FlowRadioGroup = itemView.findViewById(R.id.item_flow_rg)
            val vBottom: View = itemView.findViewById(R.id.bottom_view)
        }
    }

    /**
     * View types are decided purely by position, so list[0] must be the condition whose types feed
     * the header.
     */
    val TYPE_HEADER = 0
    val TYPE_NORMAL = 1

    override fun getItemViewType(position: Int): Int {
        if (position == 0) return TYPE_HEADER
        return TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            var v = LayoutInflater.from(context)
                .inflate(R.layout.item_header_classify_type, parent, false)
            holder = HeadViewHolder(v)
        } else {
            var v = LayoutInflater.from(context)
                .inflate(R.layout.item_classify_condition_option, parent, false)

            holder = ViewHolder(v)

        }
        return holder

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) {
            setHeader(holder, position)
        } else if (holder is ViewHolder) {
            setModule(holder, position)
        }

    }

    fun setHeader(holder: HeadViewHolder, position: Int) {
        var data = list!![position]
        // This local list shadows the adapter's list field, so the rest of the method, including
        // the tvMore click lambda, sees the FlowTag list. Each tag's id is its index in data.type.
        var list = ArrayList<FlowTag>()
        for (i in 0.until(data.type.size)) {
            list.add(FlowTag(i, data.type[i].name))
        }
        // With 14 types, size is 10, so ten tags are shown and tvMore keeps its layout visibility.
        // With 6 types, tvMore is hidden and all 6 are shown.
        var size = if (list.size > 10) {

            10
        } else {
            holder.tvMore.visibility = View.GONE
            list.size
        }
        holder.tvFlow.setDataAndBox(
            list.subList(0, size),
            R.layout.item_classify_type_label
        )
        holder.tvFlow.setOnItemClickListener(object : FlowTagLiveList.onItemClickListener {
            override fun onClick(view: View, tag: FlowTag) {
                // Each tag view inflated from item_classify_type_label must contain a CheckBox
                // with id item_check; its text is the key stored in tagsList.
                var check: CheckBox = view.findViewById(R.id.item_check)
                if (check.isChecked) {
                    tagsList.add(check.text.toString())
                } else {
                    tagsList.remove(check.text.toString())
                }
                // A header tag click requires onListClick to be non-null; the callback always
                // receives the same mutable tagsList instance.
                onListClick!!.click(tagsList)
            }

        })
        // show all tags
        holder.tvMore.setOnClickListener {
            // Replaces the shown tags with the full list and hides tvMore, so within a bind the
            // expansion only goes one way.
            holder.tvFlow.setDataAndBox(list, R.layout.item_classify_type_label)
            holder.tvMore.visibility = View.GONE
        }
    }


    fun setModule(holder: ViewHolder, position: Int) {
        var bean = list!![position]

        holder.tvName.text = bean.name
        // A single LayoutParams object is shared by every button in the row, with margins of 10dp
        // left and 12dp top converted by QUtils.dip2px.
        var params =
            RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        params.leftMargin = QUtils.dip2px(context, 10f)
        params.topMargin = QUtils.dip2px(context, 12f)
        // Holders are recycled, so without this the buttons from the previous bind would pile up
        // in the group.
        holder.flowRg.removeAllViews()
        for (i in 0.until(bean.type.size)) {
            var view = LayoutInflater.from(context)
                .inflate(R.layout.classify_type_item_button, null) as RadioButton
            // Button ids are the option indexes 0 to n-1, repeated in every row. Checking index 0
            // means each rebind shows the first option as selected.
            view.id = i
            view.text = bean.type[i].name
            if (i == 0) {
                view.isChecked = true
            }
            view.textSize = 12f
            holder.flowRg.addView(view, params)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Sends the row position and option index captured at bind time.
                    onClick.click(position, i)
                }
            })
        }
        // The height steps on the option count: 4 options give 80dp, while 3 or fewer give 40dp.
        if (bean.type.size > 3) {
            holder.flowRg.layoutParams.height = QUtils.dip2px(context, 80f)
        } else {
            holder.flowRg.layoutParams.height = QUtils.dip2px(context, 40f)
        }
        // The bottom spacer is shown only on the last row; all other rows hide it again, since the
        // holders are recycled.
        if (position == list!!.size - 1) holder.vBottom.visibility = View.VISIBLE
        else holder.vBottom.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * This list is never reset by the adapter, so tags stay selected here across header rebinds
     * until they are unchecked.
     */
    var tagsList: MutableList<String> = mutableListOf()
}
