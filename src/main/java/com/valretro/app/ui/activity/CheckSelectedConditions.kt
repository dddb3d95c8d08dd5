/*
 * Restores the previously chosen filter conditions on screen from the activity's parMap, running
 * as a Runnable that holds a ConditionTypeCallBack. Tag rows get their checkboxes ticked by text
 * match. Single-choice rows then get a radio button checked by child position. It works on the
 * RecyclerView's currently attached child views, so it has effect only once the rows have been
 * laid out.
 */
package com.valretro.app.ui.activity

import android.widget.CheckBox
import androidx.core.view.iterator
import com.valretro.app.R
import com.valretro.app.ui.view.FlowRadioGroup
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.ui.view.MyRecyclerView

internal class CheckSelectedConditions(private val callback: ConditionTypeCallBack) : Runnable {
    override fun run() {
        // An empty map means nothing was chosen before, so every view keeps its default state.
        if (callback.activity.parMap.isNotEmpty()) {        //回显选中的项
            for (view in callback.activity.findViewById<MyRecyclerView>(R.id.recyclerview)) {
                val itemType = view.findViewById<FlowTagLiveList>(com.btys.app.R.id.rg_flow)
                itemType?.let {
                    for (tagItem in itemType) {
                        val itemName = tagItem.findViewById<CheckBox>(R.id.item_check)
                        for (item in callback.activity.parMap) {
                            // This is a substring match against every stored value: a checkbox
                            // labelled "A" is ticked when any value, such as the joined "tags"
                            // string, contains "A".
                            if (item.value.contains(itemName.text.toString()))
                                itemName.isChecked = true
                        }
                    }
                }
            }
            for (item in callback.activity.parMap) {
                when (item.key) {
                    "text_num" -> {
                        // The fifth attached row holds the text_num choices, and the stored value
                        // is used as a child index, so "2" checks the third button; the value must
                        // be a numeric string within that row's child count.
                        val itemStateView = callback.activity.findViewById<MyRecyclerView>(R.id.recyclerview).getChildAt(4)
                            .findViewById<FlowRadioGroup>(R.id.item_flow_rg)
                        itemStateView.check(itemStateView.getChildAt(item.value.toInt()).id)
                    }
                    "day" -> {
                        val itemStateView = callback.activity.findViewById<MyRecyclerView>(R.id.recyclerview).getChildAt(3)
                            .findViewById<FlowRadioGroup>(R.id.item_flow_rg)
                        // The day value is mapped rather than used as an index: "0" checks the
                        // first button, "7" the second, and any other value the third.
                        val index = if (item.value == "0") 0 else if (item.value == "7") 1 else 2
                        itemStateView.check(itemStateView.getChildAt(index).id)
                    }
                    "fid" -> {
                        val itemStateView = callback.activity.findViewById<MyRecyclerView>(R.id.recyclerview).getChildAt(1)
                            .findViewById<FlowRadioGroup>(R.id.item_flow_rg)
                        itemStateView.check(itemStateView.getChildAt(item.value.toInt()).id)
                    }
                    "state" -> {
                        val itemStateView = callback.activity.findViewById<MyRecyclerView>(R.id.recyclerview).getChildAt(2)
                            .findViewById<FlowRadioGroup>(R.id.item_flow_rg)
                        itemStateView.check(itemStateView.getChildAt(item.value.toInt()).id)
                    }
                }
            }
        }
    }
}
