/*
 * Shows the user's VIP level, spending total and a list of VIP classes, all from one server
 * request. onCreate builds the list with an adapter that holds mDataList itself, then initData
 * fetches the data. On success the list is filled and the adapter notified, and the seek bar and
 * text views are set from the same response. A failed request is only logged, which leaves the
 * screen empty.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VipBaseBean
import com.valretro.app.bean.VipBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.VipClassListAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.Logger

class VipCentreActivity : BaseActivity() {
    /**
     * This list is shared with the adapter created in onCreate, so new rows appear by adding to it
     * and then notifying the adapter.
     */
    var mDataList = mutableListOf<VipBean>()

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vip_centre_layout)
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "VIP中心"
        val top_back = findViewById<TextView>(R.id.top_back)
        top_back.setOnClickListener(MyClick())
        //recyclerview

        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        val mlayoutManager = LinearLayoutManager(mActivity)
        mlayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = mlayoutManager
        mAdapter = VipClassListAdapter(mActivity, mDataList)
        recyclerview.adapter = mAdapter
        // initData is called only after mAdapter is assigned, because the success callback
        // dereferences mAdapter with !!.
        initData()
    }

    var mAdapter: VipClassListAdapter? = null
    fun initData() {
        val map = linkedMapOf<String, String>();
        RClient.getImpl(mActivity).getUserVip(map, object : ResponseCallBack<VipBaseBean<VipBean>>() {
            override fun success(resultBean: VipBaseBean<VipBean>?) {
                // Rows are appended, not replaced, so a second initData call would list each class
                // twice.
                mDataList.addAll(resultBean!!.list!!)
                mAdapter!!.notifyDataSetChanged()
                val sk_layout = findViewById<SeekBar>(R.id.sk_layout)
                // The seek bar position is the VIP level itself; for example, vip 3 sets progress
                // to 3.
                sk_layout.progress = resultBean.vip.toInt()
                val tv_consume_record = findViewById<TextView>(R.id.tv_consume_record)
                tv_consume_record.text="消费总记录:${resultBean.cion}"
                val tv_vip_hint_list = findViewById<TextView>(R.id.tv_vip_hint_list)
                tv_vip_hint_list.text = resultBean.text
                val tv_vip_text = findViewById<TextView>(R.id.tv_vip_text)
                tv_vip_text.text = "您的VIP等级为：V${resultBean.vip}"
            }

            override fun fail(msg: String?) {
                Logger.i("****", msg)
            }

        })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> {
                finish()
            }
        }
    }
}
