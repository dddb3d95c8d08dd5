/*
 * Shows a paged list of star entries from the server in a vertical SCRecyclerView. initView sets
 * up the title bar and configures the list through initRecycleView. It then binds StarBankAdapter
 * to the mutable mListData and requests the first page through initData. Each successful response
 * appends its items to that same list, stores the page and pageJs values and closes the loading
 * indicators; an empty result swaps in the no_message view. The loading listener resets or
 * advances page, and item clicks open detail or category screens.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.StarListBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.StarBankAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import kotlinx.android.synthetic.main.common_activity_reccycler.*

class StarBankActivity : BaseActivity() {

    // Page number sent as the request parameter; it starts at 0 and is overwritten by the server's
    // page value after each successful response.
    var page = 0
    // Page count reported by the server; 0 means it is not yet known, so onLoadMore keeps
    // advancing while it is 0.
    var pagejs = 0

    private var pull_state = false

    var total = 0
    // Owned by the activity and shared with StarBankAdapter, so every change to it must be
    // followed by a notify call on the adapter.
    var mListData: MutableList<StarListBean> = ArrayList()
    var mAdapter: StarBankAdapter? = null

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    // index 1 opens the star details, any other index opens the category list of the item
    private val itemClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            val intent = if (index == 1) {
                Intent(mActivity, StarDetailsActivity::class.java).putExtra("sid", position)
            } else {
                // position indexes mListData directly, so it must fall within the items loaded so
                // far.
                val item = mListData[position]
                Intent(mActivity, StarTypeListActivity::class.java).putExtra("cid", item.id).putExtra(
                    "title",
                    item.name
                )
            }
            startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "明星库"

        val top_menu_view = findViewById<View>(R.id.top_menu_view)
        top_menu_view.visibility = View.VISIBLE

        initRecycleView()
        // The adapter has to exist before initData runs, because the success callback dereferences
        // mAdapter with !!.
        mAdapter = StarBankAdapter(mActivity, mListData, 1, itemClick)
        recyclerview.adapter = mAdapter
        initData()
    }

    // Results are appended rather than replacing the list, so a refresh depends on onRefresh
    // having cleared mListData first.
    fun initData() {
        val param = mutableMapOf<String, Any>(
            "page" to page
        )
        RClient.getImpl(mActivity)
            .getStarIndex(param, object : ResponseCallBack<BaseBean<StarListBean>>() {
                override fun success(resultBean: BaseBean<StarListBean>?) {
                    // Both the bean and its list are asserted non-null, so a null body or list
                    // throws a NullPointerException.
                    if (resultBean!!.list!!.size > 0) {
                        mListData.addAll(resultBean.list!!)
                        mAdapter!!.notifyDataSetChanged()
                        no_message.visibility = View.GONE
                        recyclerview.visibility = View.VISIBLE
                    } else {
                        // An empty page turns off both paging and pull-refresh and hides the list,
                        // even if earlier pages had already filled it.
                        recyclerview.isLoadingMoreEnabled = false
                        recyclerview.isPullRefreshEnabled = false
                        no_message.visibility = View.VISIBLE
                        recyclerview.visibility = View.GONE
                    }
                    // For example, a response for page 2 of 5 stores page = 2 and pagejs = 5.
                    page = resultBean.page
                    pagejs = resultBean.pageJs
                    // Both completions are called so that whichever indicator started the request
                    // is dismissed.
                    recyclerview.loadMoreComplete()
                    recyclerview.refreshComplete()
                    if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                        recyclerview.isLoadingMoreEnabled = false
                    } else {
                        recyclerview.isLoadingMoreEnabled = false
                    }
                }

                // On failure only the message is shown; page, the list and the loading indicators
                // keep their current state.
                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                }
            })
    }

    private val loadingListener: SCRecyclerView.LoadingListener =
        object : SCRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Refresh restarts at page 1 and clears pagejs, so the next check treats the page
                // count as unknown; clearing the list keeps the next fetch from duplicating items.
                page = 1
                pagejs = 0
                pull_state = true
                mListData.clear()
            }

            override fun onLoadMore() {
                // With pagejs 5, page 4 becomes 5; at page 5 the else branch shows the no-more
                // toast and stops load-more.
                if (pagejs == 0 || page < pagejs) {
                    page++
                } else {
                    ToastUtils.showMessage(mActivity, "没有更多内容了")
                    recyclerview.loadMoreComplete()
                    recyclerview.isLoadingMoreEnabled = false
                }
            }
        }

    private fun initRecycleView() {
        val lm = LinearLayoutManager(mActivity)
        lm.orientation = LinearLayoutManager.VERTICAL
        recyclerview.setLoadingListener(loadingListener)
        recyclerview.isPullRefreshEnabled = false // 下拉刷新
        recyclerview.isLoadingMoreEnabled = false // 上拉加载
        // Keeps up to 200 off-screen item views cached instead of rebinding them.
        recyclerview.setItemViewCacheSize(200)
        recyclerview.setHasFixedSize(true)
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.layoutManager = lm
        // Item spacing is 5dp, converted to pixels for the current screen density.
        recyclerview.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(mActivity, 5f), true))
    }

    // Only the back button is handled, and any other id does nothing; a null view throws because
    // of !!.
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
        }
    }


}
