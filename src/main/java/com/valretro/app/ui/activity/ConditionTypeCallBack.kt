/*
 * Handles the filter condition request for ClassifyConditionActivity: on success it replaces
 * mTypeList's contents, refreshes the adapter and posts CheckSelectedConditions to the recycler
 * view so it runs after the new rows.
 */
package com.valretro.app.ui.activity

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.ConditionBean
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.view.MyRecyclerView

/**
 * 筛选条件回调：填充列表，布局后回显已选条件
 */
internal class ConditionTypeCallBack(val activity: ClassifyConditionActivity) :
    ResponseCallBack<BaseBean<ConditionBean>>() {
    override fun success(resultBean: BaseBean<ConditionBean>?) {
        activity.mTypeList.clear()
        activity.mTypeList.addAll(resultBean!!.list!!)
        activity.mAdapter!!.notifyDataSetChanged()
        activity.findViewById<MyRecyclerView>(R.id.recyclerview).post(CheckSelectedConditions(this))
    }

    /**
     * Failures leave the old list shown.
     */
    override fun fail(msg: String?) {}
}
