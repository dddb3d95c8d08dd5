/*
 * Shows the user's recharge records as a paged list with pull-to-refresh and load-more. onCreate
 * builds the views, binds ExchangeRecordAdapter to mRecordList, then asks for the first page
 * through initData. The loading listener changes page and calls initData again. Each response adds
 * rows to the shared list and saves the page counters. Those counters decide whether load-more
 * stays on.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.ExchangeRecordAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils

class VipRechargeRecordActivity:BaseActivity() {
    var total: Int = 0
    /**
     * Page count taken from the response's pageJs. 0 means it is not known yet, and then both
     * checks leave load-more on.
     */
    var pagejs:Int = 0
    private var pull_state: Boolean = false
    var mRecordList: MutableList<ExchangeBean> = mutableListOf()
    private var itemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {}
        override fun onItemClickListener(view: View, position: Int) {
        }
    }
    var mAdapter: ExchangeRecordAdapter? = null
    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }
    /**
     * Page sent by initData. It starts at 0, refresh sets it to 1 and load-more adds one. A
     * failure steps it back, and a success replaces it with the page the response reports.
     */
    var page:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)
        initView()
    }


    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).text = "充值记录"
        findViewById<View>(R.id.top_menu_view).visibility = View.VISIBLE
        initRecycleView()
        // The adapter must exist before initData runs, because the success callback calls mAdapter
        // with !!.
        mAdapter = ExchangeRecordAdapter(getMActivity(), mRecordList, 0, itemClick)
        findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        initData()
    }

    fun initData() {
        val map = mutableMapOf<String, Any>()
        map["page"] = page
        RClient.getImpl(getMActivity()).getPayLists(map, object : ResponseCallBack<BaseBean<ExchangeBean>>() {
            override fun success(resultBean: BaseBean<ExchangeBean>?) {
                // An empty page hides the list, shows no_message and turns off both refresh and
                // load-more. This happens even when earlier pages are already shown.
                if (resultBean!!.list!!.size > 0) {
                    // Rows are appended, so pages pile up. Only onRefresh clears the list before
                    // it requests again.
                    mRecordList.addAll(resultBean.list!!)
                    var size = mRecordList.size
                    // Every row gets cid 3 before the redraw, including rows from earlier pages.
                    for (j in 0 until size) {
                        mRecordList[j].cid=3
                    }
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                } else {

                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                    findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
                }
                page = resultBean.page
                pagejs = resultBean.pageJs
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // Example: with pageJs 5, page 5 turns load-more off and page 3 keeps it on. With
                // pageJs 0 it stays on.
                if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(getMActivity(), msg.toString())
                // Undoes the increment from onLoadMore so a retry asks for the same page. The step
                // is skipped at 0. A failed refresh moves page from 1 to 0.
                if (page > 0) page--
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
            }
        })
    }
    private fun initRecycleView() {
        var layoutManager = LinearLayoutManager(getMActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
    }
    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {

        // Clearing here, before the request, stops a refreshed first page from being added twice.
        // Resetting pagejs to 0 lets load-more turn on again.
        override fun onRefresh() {
            page = 1
            pagejs = 0
            pull_state = true
            mRecordList.clear()
            initData()
        }

        override fun onLoadMore() {
            // Same end-of-pages test as in success. It stops the request and closes the load-more
            // footer instead.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(getMActivity(), "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            } else {
                page += 1
                initData()
            }
        }
    }
    /**
     * Finishes the activity when the clicked view's id matches the top_back id named here.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> {
                finish()
            }
        }
    }
}
