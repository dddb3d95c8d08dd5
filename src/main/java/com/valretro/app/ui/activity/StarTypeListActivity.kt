/*
 * Shows a paged three-column grid of StarBean items for the cid passed in the intent, titled with
 * the intent's "title". initView sets up the list, builds the adapter over the shared mListData
 * and requests the first page through initData. A successful response appends its items and
 * overwrites page and pagejs, and those two values decide whether load-more stays enabled.
 * Pull-to-refresh clears the list and restarts at page 1, load-more increments page before
 * requesting, and a failure steps page back by one. Tapping an item opens StarDetailsActivity with
 * that item's id as "sid".
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.StarBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.StarTypeListAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils

class StarTypeListActivity : BaseActivity() {

    /**
     * Current page. The first request sends 0, and after each success it is replaced by the page
     * value from the response.
     */
    var page = 0
    /**
     * Total page count from the last response. A value of 0 is treated as unknown, so load-more
     * stays available.
     */
    var pagejs = 0
    var mListData: MutableList<StarBean> = ArrayList()
    private var pull_state: Boolean = false
    private var cid: Int = 0
    var total: Int = 0
    var mAdapter: StarTypeListAdapter? = null

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)

        initView()
    }

    private fun initView() {
        // Falls back to 0 when the intent has no "cid" extra.
        cid = intent.getIntExtra("cid", 0)
        val title = intent.getStringExtra("title")

        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).text = title
        findViewById<View>(R.id.top_menu_view).visibility = View.VISIBLE

        initRecycleView()
        // The adapter holds mListData itself, so appending to that list and calling
        // notifyDataSetChanged is enough to update the grid.
        mAdapter = StarTypeListAdapter(mActivity, mListData, itemClick)
        findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        initData()
    }

    fun initData() {
        val map = mutableMapOf<String, Any>()
        map["page"] = page
        map["cid"] = cid
        RClient.getImpl(mActivity).getStarData(map, object :
            ResponseCallBack<BaseBean<StarBean>>() {
            override fun success(resultBean: BaseBean<StarBean>?) {

                // A non-empty page is appended. An empty page on an empty list shows no_message
                // and turns off both refresh and load-more. An empty page after earlier data
                // changes nothing. A null result or list throws here.
                if (resultBean!!.list!!.size > 0) {
                    mListData.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.VISIBLE

                } else if (mListData.isEmpty()) {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                    findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
                }
                // The server's page overwrites the local counter, so the next onLoadMore
                // increments from this value.
                page = resultBean.page
                pagejs = resultBean.pageJs

                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()


                // With pageJs 3, page 2 keeps load-more on and page 3 turns it off. With pageJs 0,
                // load-more always stays on.
                if (resultBean.pageJs == 0 || page < resultBean.pageJs) {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, "$msg")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // Undoes the increment from onLoadMore so a retry asks for the same page. For
                // example, a failed page 3 resets to 2, and the next load-more requests 3 again.
                if (page > 0) page--
            }
        })

    }

    private val loadingListener: SCRecyclerView.LoadingListener =
        object : SCRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resets paging and empties the list before the request, so the grid is blank
                // until the response arrives.
                page = 1
                pagejs = 0
                pull_state = true

                mListData.clear()
                mAdapter!!.notifyDataSetChanged()
                initData()
            }

            override fun onLoadMore() {
                // Uses the same limit test as the success handler, so a request past the last
                // known page is never sent.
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


    /**
     * 一个item的点击事件监听类
     */
    private var itemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            val intent = Intent(mActivity, StarDetailsActivity::class.java)
            // The position indexes mListData directly, so it must match the adapter's item order.
            intent.putExtra("sid", mListData[position].id)
            startActivity(intent)
        }
    }

    private fun initRecycleView() {
        val manager = GridLayoutManager(mActivity, 3)
        manager.orientation = GridLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        // Load-more starts disabled, and the first successful response decides whether to enable
        // it.
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = manager

    }

    /**
     * Only top_back is handled, which closes the screen. Other ids are ignored, and a null view
     * throws.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            else -> {
            }
        }
    }

}
