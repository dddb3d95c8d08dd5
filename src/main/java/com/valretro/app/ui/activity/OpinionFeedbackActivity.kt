/*
 * Shows the user's feedback entries as a paged list with pull-to-refresh and load-more. onCreate
 * sets up the title bar, builds the adapter over the shared mData list, configures the
 * SCRecyclerView and fetches the first page. The loading listener and onActivityResult set page
 * and pull_state before calling initData again. initData requests 10 items, then either replaces
 * or extends mData, stores the server's paging values and decides whether load-more stays on. The
 * top-right icon opens FeedbackEditActivity, and tapping a row that has a reply opens
 * FeedbackResult.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.FeedbackBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.OpinionFeedbackAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/**
 * 意见反馈
 */
class OpinionFeedbackActivity : BaseActivity() {

    /**
     * Shared list behind the adapter. A refresh replaces it and load-more appends to it, so it is
     * handed to the adapter again after every successful fetch.
     */
    private var mData: MutableList<FeedbackBean>? = null//列表内容
    private lateinit var mAdapter: OpinionFeedbackAdapter //列表适配器
    /**
     * Page number sent with each request. It starts at 0 for the first load, is set to 1 by
     * refresh and by a returning edit screen, and is overwritten by the server's page after each
     * success.
     */
    var page: Int = 0
    /**
     * Total page count from the server (pageJs). 0 means not yet known, and in that case load-more
     * is always allowed.
     */
    var pagejs: Int = 0
    /**
     * True while a refresh is pending, so the next successful response replaces mData instead of
     * appending; it is cleared after that response.
     */
    var pull_state: Boolean = false
    var total: Int = 0

    override fun getStateView(): View? {
        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single)
        findViewById<TextView>(R.id.top_title).text = "我的反馈"

        // The second right-hand icon opens the feedback editor; it gets 16dp of right padding
        // against 8dp on the other sides.
        findViewById<ImageView>(R.id.top_right2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.top_right2).setPadding(
            QUtils.dip2px(this, 8f), QUtils.dip2px(this, 8f),
            QUtils.dip2px(this, 16f), QUtils.dip2px(this, 8f)
        )

        findViewById<ConstraintLayout>(R.id.layout_right1).visibility = View.GONE

        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.top_right2).setOnClickListener(MyClick())

        // initView must run first, because it creates mData and the adapter that initData's
        // callback reads with !!.
        initView()
        initRecycleView()
        initData()
    }

    private fun initView() {
        mData = ArrayList()
        // The adapter holds mData's current reference. A refresh reassigns mData, so success calls
        // setList to pass it the new list.
        mAdapter = OpinionFeedbackAdapter(mActivity, mData, itemClick)
        findViewById<SCRecyclerView>(R.id.single_rv).adapter = mAdapter
    }

    private fun initRecycleView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.single_rv).loadingListener = loadingListener
        findViewById<SCRecyclerView>(R.id.single_rv).isPullRefreshEnabled = true
        findViewById<SCRecyclerView>(R.id.single_rv).isLoadingMoreEnabled = true
        findViewById<SCRecyclerView>(R.id.single_rv).itemViewCacheSize = 200
        findViewById<SCRecyclerView>(R.id.single_rv).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.single_rv).isNestedScrollingEnabled = false
        findViewById<SCRecyclerView>(R.id.single_rv).layoutManager = manager
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh restarts at page 1 and resets pageJs so an old count cannot block load-more;
            // pull_state makes the response replace the list.
            page = 1
            pagejs = 0
            pull_state = true

            initData()
        }

        override fun onLoadMore() {
            // Stops once a known page count is reached: pageJs 3 with page 3 shows the toast and
            // disables load-more. Otherwise the next page is requested, and fail steps page back
            // if the request fails.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(applicationContext, "没有更多内容了")

                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).isLoadingMoreEnabled = false
            } else {
                page++
                initData()
            }
        }
    }

    private fun initData() {

        val map = mutableMapOf<String, Any>()
        map["page"] = page
        map["size"] = 10

        RClient.getImpl(mActivity, false).selectFeedback(map, object : ResponseCallBack<BaseBean<FeedbackBean>>() {
            override fun success(resultBean: BaseBean<FeedbackBean>?) {
                // A missing or empty list shows the no_message view and turns off both refresh and
                // load-more.
                if (resultBean!!.list == null || resultBean.list?.size == 0) {
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.single_rv).isPullRefreshEnabled = false
                    findViewById<SCRecyclerView>(R.id.single_rv).isLoadingMoreEnabled = false
                } else {
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    // After a refresh, the server's list becomes mData itself; otherwise the new
                    // page is appended to the existing entries.
                    if (pull_state) {
                        mData = resultBean.list
                    } else {
                        mData!!.addAll(resultBean.list!!)
                    }
                    pull_state = false
                    mAdapter.setList(mData)
                    mAdapter.notifyDataSetChanged()

                    // The server's paging values replace the local counter, so the next onLoadMore
                    // compares against them.
                    page = resultBean.page
                    total = resultBean.total
                    pagejs = resultBean.pageJs

                    findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()

                    // Same end-of-list test as onLoadMore: pageJs 5 with page 2 keeps load-more
                    // on, and pageJs 0 always keeps it on.
                    if (pagejs != 0 && page >= pagejs) {
                        findViewById<SCRecyclerView>(R.id.single_rv).isLoadingMoreEnabled = false
                    } else {
                        findViewById<SCRecyclerView>(R.id.single_rv).isLoadingMoreEnabled = true
                    }
                }
            }

            override fun fail(msg: String?) {
                // The empty view shows only if nothing is listed yet. A page raised by onLoadMore
                // is stepped back so a retry asks for the same page, and page 0 is left as it is.
                if (mData!!.isEmpty()) findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                if (page > 0) page--
                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
            }
        })


    }
    /**
     * 列表点击事件
     */
    private val itemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            // Only rows whose reply flag is 1 open the reply screen, which gets the row's id as
            // the string extra fid.
            if (mData!![position].reply == 1) {
                val intent = Intent(mActivity, FeedbackResult::class.java)
                intent.putExtra("fid", mData!![position].id.toString())
                startActivity(intent)
            }
        }
    }

    /**
     * 点击事件
     */
    override fun click(v: View, arg: Int) {
        when (v.id) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.top_right2 -> {
                // Opens the editor with request code 100; onActivityResult acts on RESULT_OK
                // without checking the request code.
                startActivityForResult(Intent(mActivity, FeedbackEditActivity::class.java), 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A successful submission clears the list and reloads from page 1. pull_state stays
            // false, so the response is appended to the now-empty list.
            mData!!.clear()
            page = 1
            initData()
            ToastUtils.showMessage(mActivity, "提交反馈成功！")
        }
    }
}
