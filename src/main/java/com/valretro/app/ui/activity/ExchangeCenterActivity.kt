/*
 * Shows a paged list of exchange items with the user's coin balance and lets the user exchange an
 * item for membership days. The fields page, pagejs, pullState and mDataList are shared by the
 * loading listener, the initData callbacks and subExchangeVip. Pull-to-refresh and a successful
 * exchange both clear the list and set page to 1 before calling initData. Load-more increases page
 * before calling initData. Each successful response appends its items to mDataList, notifies the
 * adapter, takes page and page count from the server, and decides whether load-more stays on.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.bean.VipBaseBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.ExchangeAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.ToastUtils
import kotlinx.android.synthetic.main.exchange_center_layout.*

class ExchangeCenterActivity : BaseActivity() {

    // Built in initView over mDataList and notified by initData after each append.
    var mAdapter: ExchangeAdapter? = null
    // Collects every loaded page and is cleared only by onRefresh and a successful exchange.
    var mDataList: MutableList<ExchangeBean> = ArrayList()
    // Set to true before each reload from page 1 and cleared by the next non-empty response;
    // nothing else here reads it.
    private var pullState: Boolean = false
    // Starts at 0, so the first request from onCreate asks for page 0; after each success it takes
    // the page number from the response.
    var page = 0
    // Total page count from the server; 0 means not yet known, and onLoadMore then still allows
    // loading.
    var pagejs = 0//页数
    override fun getStateView(): View {
        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.exchange_center_layout)
        // The adapter and the recyclerview listeners must exist before initData's response tries
        // to use them.
        initView()
        initData()
    }

    private fun initView() {
        iv_back.setOnClickListener(MyClick())
        tv_exchange_record.setOnClickListener(MyClick())

        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.setLoadingListener(loadingListener);
        recyclerview.setPullRefreshEnabled(true);
        recyclerview.setLoadingMoreEnabled(true);
        recyclerview.setItemViewCacheSize(200)
        recyclerview.setHasFixedSize(true)
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.layoutManager = layoutManager
        mAdapter = ExchangeAdapter(mActivity, mDataList, onItemClick)
        recyclerview.adapter = mAdapter

    }

    fun initData() {
        val queryMap = LinkedHashMap<String, Any>()
        queryMap["page"] = page
        queryMap["size"] = 15
        RClient.getImpl(mActivity).getExchangeIndex(queryMap, object : ResponseCallBack<VipBaseBean<ExchangeBean>>() {

            override fun success(resultBean: VipBaseBean<ExchangeBean>?) {

                resultBean?.let {
                    if (it.list!!.size > 0) {

                        if (pullState) {  //如果是下拉刷新
                            pullState = false
                        }
                        tv_my_money.setText(it.cion.toString())
                        no_message.visibility = View.GONE
                        recyclerview.visibility = View.VISIBLE
                        mDataList.addAll(it.list!!)
                        mAdapter!!.notifyDataSetChanged()
                    } else {
                        //不显示加载更多布局
                        recyclerview.setLoadingMoreEnabled(false)
                        // An empty page hides the list and turns off refresh; whether load-more is
                        // turned back on is decided again just below from the page count.
                        recyclerview.setPullRefreshEnabled(false)
                        no_message.visibility = View.VISIBLE
                        recyclerview.visibility = View.GONE
                    }
                    page = it.page
                    pagejs = it.pageJs
                    // Both loading states are finished whichever action started the request.
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()//重置刷新状态，不写的话下拉会一直刷新
                    // If pageJs is 3 and page is 3, load-more is turned off; if page is 2, or
                    // pageJs is 0, it is turned on.
                    if (it.pageJs != 0 && page >= it.pageJs) {
                        recyclerview.setLoadingMoreEnabled(false) //不显示加载更多布局
                    } else {
                        recyclerview.setLoadingMoreEnabled(true) //显示加载更多布局
                    }

                }

            }

            override fun fail(msg: String?) {
                Logger.i("*****", msg)
                if (mDataList.isEmpty()) no_message.visibility = View.VISIBLE
                // Undoes the increase made by onLoadMore so that the same page is requested again;
                // after a failed refresh page drops from 1 to 0.
                if (page > 0) page--
                recyclerview.loadMoreComplete()
                recyclerview.refreshComplete()
            }

        })

    }

    // Receives the MyClick clicks for the back and exchange-record buttons that initView sets up.
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.iv_back -> this.finish()//返回
            com.btys.app.R.id.tv_exchange_record -> {
                //兑换记录
                startActivity(Intent(mActivity, ExchangeRecodeActivity::class.java))
            }

        }

    }

    /**
     *  兑换会员
     */
    fun subExchangeVip(day: Int) {
        val queryMap = LinkedHashMap<String, Any>()
        queryMap["day"] = day
        RClient.getImpl(mActivity, true).getExchangeSend(queryMap, object : ResponseCallBack<ExchangeBean>() {

            override fun success(resultBean: ExchangeBean?) {
                ToastUtils.showMessage(mActivity, "兑换成功")
                // Resets the same way as onRefresh so that the coin balance and the list are
                // reloaded from page 1.
                page = 1
                pagejs = 0
                pullState = true
                mDataList.clear()
                initData()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }

        })

    }

    /**
     * 条目点击事件
     */
    var onItemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {}
        override fun viewClick(view: View, position: Int) {//条目点击监听
            when (view.id) {
                R.id.lin_click -> {
                    //条目点击
                }
                R.id.tv_exchange -> {
                    //兑换会员
                    var bean = mDataList[position]
                    subExchangeVip(bean.day)
                }
            }
        }
    }
    /**
     * 刷新方法
     */
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            page = 1
            pagejs = 0
            pullState = true
            mDataList.clear()
            initData()

        }

        override fun onLoadMore() {
            // With pagejs 0 or page 2 of 3, page is increased and fetched; at page 3 of 3 a toast
            // is shown and load-more is turned off.
            if (pagejs == 0 || page < pagejs) {
                page++
                initData()
            } else {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
            }

        }

    }

}
