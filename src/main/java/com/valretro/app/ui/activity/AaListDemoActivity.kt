/*
 * Shows the user's own comments in a paged list with pull-to-refresh and load-more. onCreate
 * inflates the layout, and initView sets up the list and adapter before calling initData to
 * request a page. That request's success callback appends results to mListData, which the adapter
 * shares, and stores the page and page count the server reports. After that, the loading listener
 * drives later requests: refresh resets to page 1 and clears the list, while load-more increments
 * the page. The shared fields page and pagejs decide whether another page may be requested.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.CommentBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.MineCommentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils

class AaListDemoActivity : BaseActivity() {

    /**
     * Handed to the adapter by reference, so responses appended here and the clear on refresh
     * appear after notifyDataSetChanged.
     */
    var mListData: MutableList<CommentBean> = ArrayList()
    private var pull_state = false
    var mAdapter: MineCommentAdapter? = null
    /**
     * Page to request next; it starts at 0, so the first load sends page 0, and each response
     * overwrites it with the page the server reports.
     */
    var page = 0
    /**
     * Page count reported by the server; 0 means it is not known yet, and the end-of-list checks
     * then let loading continue.
     */
    var pagejs = 0
    var total = 0
    private val itemClick = object : OnRecyclerViewIndexClick {
        override fun onItemClickListener(view: View?, index: Int) {
        }
    }

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).text = ""
        findViewById<View>(R.id.top_menu_view).visibility = View.VISIBLE
        initRecycleView()
        // Created after the list is configured and before initData, so the success callback finds
        // mAdapter set when it calls notifyDataSetChanged.
        mAdapter = MineCommentAdapter(mActivity, mListData, itemClick)
        findViewById<SCRecyclerView>(R.id.recyclerview)!!.adapter = mAdapter
        initData()
    }

    //初始化数据
    fun initData() {
        // Only the page number is sent and each response is appended, so a refresh has to clear
        // mListData before requesting.
        val params = LinkedHashMap<String, Any>()
        params["page"] = page
        RClient.getImpl(mActivity).getCommentMy(params, object : ResponseCallBack<BaseBean<CommentBean>>() {
            override fun success(resultBean: BaseBean<CommentBean>?) {
                // A non-empty page is appended and the list is shown; an empty one shows
                // no_message and turns off both refresh and load-more.
                if (resultBean!!.list?.size != 0 && resultBean.list?.size!! > 0) {
                    mListData.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                    findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
                }
                // The server's page and count replace the local values, so the next onLoadMore
                // increments from the page actually returned.
                page = resultBean.page
                pagejs = resultBean.pageJs
                // Both completion calls run whichever gesture started the request, which ends any
                // loading indicator the list shows.
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // Example: page 3 with pageJs 3 disables load-more, and page 2 with pageJs 3
                // enables it; pageJs 0 keeps it enabled because the total is unknown.
                if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                }
            }

            override fun fail(msg: String?) {
                // A failure only shows the message; the list and the paging fields are not changed
                // here.
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })

    }

    //初始化RecycleView
    private fun initRecycleView() {
        // Vertical list with the loading listener attached; load-more starts off and is switched
        // on only after a response shows pages remain.
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()

        }
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh restarts at page 1 and forgets the known count, and it clears the list
            // before the request so the response replaces the old items.
            page = 1
            pagejs = 0
            pull_state = true
            mListData.clear()
            initData()
        }

        override fun onLoadMore() {
            // Same end check as after a response: with page 5 and pagejs 5 this shows a toast and
            // stops, otherwise the next page is fetched and appended.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                return
            }
            page++
            initData()
        }
    }
}
