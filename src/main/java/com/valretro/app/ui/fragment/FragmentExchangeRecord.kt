/*
 * Shows one kind of exchange record as a list that loads page by page through getPayCardList as
 * the user scrolls, with pull-to-refresh off. Each response appends rows, stores the server's page
 * and pagejs, and turns load-more off once page reaches pagejs; an empty result shows the
 * no_message view.
 */
package com.valretro.app.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.ExchangeRecordAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils

/** 兑换记录：0 金币兑换，1 卡密兑换 */
class FragmentExchangeRecord() : BaseFragment() {
    /**
     * The type goes into arguments so the framework's no-argument recreation still finds it;
     * requireArguments throws if no arguments were ever set.
     */
    constructor(type: Int) : this() { arguments = Bundle().apply { putInt("type", type) } }
    private val type get() = requireArguments().getInt("type")
    private val mList: MutableList<ExchangeBean> = ArrayList()
    /**
     * page is the last page loaded (0 before any) and pagejs the count the server reported (0
     * until the first reply).
     */
    private var page = 0
    private var pagejs = 0

    override fun getLayout() = R.layout.common_activity_reccycler

    override fun initView(rootView: View) {
        val rv = rootView.findViewById<SCRecyclerView>(R.id.recyclerview)
        rv.layoutManager = LinearLayoutManager(mActivity)
        rv.setPullRefreshEnabled(false)
        rv.setLoadingListener(object : SCRecyclerView.LoadingListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                // Example: page 3 of pagejs 3 turns loading off; before the first reply pagejs is
                // 0, so another request is sent.
                if (pagejs != 0 && page >= pagejs) rv.setLoadingMoreEnabled(false) else initData()
            }
        })
        rv.adapter = ExchangeRecordAdapter(mActivity, mList, 2, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {}
        })
    }

    override fun initData() {
        // Asks for the page after the last one loaded; type 0 sends cion, any other value sends
        // card.
        RClient.getImpl(mActivity).getPayCardList(mapOf("page" to page + 1, "type" to if (type == 0) "cion" else "card"), object : ResponseCallBack<BaseBean<ExchangeBean>>() {
            override fun success(resultBean: BaseBean<ExchangeBean>?) {
                val rv = rootView.findViewById<SCRecyclerView>(R.id.recyclerview)
                mList.addAll(resultBean!!.list!!)
                rv.adapter!!.notifyDataSetChanged()
                page = resultBean.page
                pagejs = resultBean.pageJs
                rv.loadMoreComplete()
                rv.setLoadingMoreEnabled(page < pagejs)
                rootView.findViewById<View>(R.id.no_message).visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
                // A failure leaves page unchanged, so the next load-more retries the same page.
                rootView.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
            }
        })
    }

    override fun click(v: View?, arg: Int) {}
}
