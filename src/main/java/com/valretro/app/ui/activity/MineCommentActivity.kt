/*
 * Shows a paged list of comments fetched through getCommentMy, with pull-to-refresh, load-more and
 * deletion from a row action. initView sets up the recycler and an adapter over the shared
 * mCommentList, then initData asks for the first page. The loadingListener resets or advances page
 * before calling initData again. Each successful response adds its rows to the list and sets page
 * and pagejs from the server, which decides whether load-more stays on. itemClick sends index 2 to
 * delCommentById, which posts the row's cid to getCommentDel and lets the adapter drop the row.
 */
package com.valretro.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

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
import kotlinx.android.synthetic.main.common_activity_reccycler.*

import java.util.ArrayList
import java.util.LinkedHashMap

class MineCommentActivity : BaseActivity() {

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }


    /**
     * Built in initView; the later `!!` uses depend on initView having run first.
     */
    var mAdapter: MineCommentAdapter? = null

    // Deletes the comment at the clicked position
    private var itemClick = object : OnRecyclerViewIndexClick {
        // index says which control in the row was tapped, and only 2 deletes; position is used
        // directly as an index into mCommentList.
        override fun click(index: Int, position: Int) {
            if (index == 2) delCommentById(position)
        }
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh starts again at page 1 and sets pagejs to 0, which turns off the end check
            // in onLoadMore until a response sets it again; the list is emptied on screen before
            // the request goes out.
            page = 1
            pagejs = 0
            pull_state = true
            mCommentList.clear()
            mAdapter!!.notifyDataSetChanged()
            initData()
        }

        override fun onLoadMore() {
            // A pagejs of 0 means the total is not yet known, so loading goes on; with pagejs 3
            // and page 3 the user sees a toast and load-more is switched off.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
            } else {
                // The page is raised before the request, and fail() lowers it again.
                page++
                initData()
            }
        }
    }

    private var pull_state = false

    /**
     * Starts at 0 for the first request and is then replaced by the page the server returns.
     */
    var page: Int = 0
    /**
     * Total page count from the server; 0 means unknown.
     */
    var pagejs = 0
    var total = 0
    /**
     * The adapter holds this same list, so addAll followed by notifyDataSetChanged shows the new
     * rows.
     */
    var mCommentList: MutableList<CommentBean> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)
        initView()
    }

    private fun initView() {
        top_back.setOnClickListener(MyClick())
        top_title.setText("我的评论")
        top_menu_view.visibility = View.VISIBLE
        initRecycleView()
        mAdapter = MineCommentAdapter(mActivity, mCommentList, itemClick)
        recyclerview.adapter = mAdapter
        initData()
    }

    @SuppressLint("SetTextI18n")
    fun initData() {

        val params = LinkedHashMap<String, Any>()
        params["page"] = page
        RClient.getImpl(mActivity).getCommentMy(params,object:ResponseCallBack<BaseBean<CommentBean>>(){
            @SuppressLint("SetTextI18n")
            override fun success(resultBean: BaseBean<CommentBean>?) {
                // A non-empty page is appended. An empty first result shows no_message and turns
                // off both gestures. An empty page after earlier rows leaves the screen as it was.
                if (resultBean!!.list!!.size > 0) {
                    mCommentList.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    no_message.visibility = View.GONE
                    recyclerview.visibility = View.VISIBLE
                } else if (mCommentList.isEmpty()) {
                    recyclerview.setLoadingMoreEnabled(false)
                    recyclerview.setPullRefreshEnabled(false)
                    no_message.visibility = View.VISIBLE
                    recyclerview.visibility = View.GONE
                }

                // The server's values are taken as they come, so the next load-more continues from
                // the server's page count.
                page = resultBean.page
                pagejs = resultBean.pageJs
                recyclerview.loadMoreComplete()
                recyclerview.refreshComplete()
                // For example, page 2 with pageJs 2 stops load-more, while pageJs 0 keeps it on.
                if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                    recyclerview.setLoadingMoreEnabled(false)
                } else {
                    recyclerview.setLoadingMoreEnabled(true)
                }

            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity,msg.toString())
                // Undoes the rise from onLoadMore so a retry asks for the same page, and never
                // lets page go below 0.
                if (page > 0) page--
                recyclerview.loadMoreComplete()
                recyclerview.refreshComplete()
            }
        })
    }

    private fun initRecycleView() {
        val manager = LinearLayoutManager(mActivity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.setLoadingListener(loadingListener)
        recyclerview.setPullRefreshEnabled(true)
        // Load-more starts off, and the first successful response turns it on if more pages
        // remain.
        recyclerview.setLoadingMoreEnabled(false)
        recyclerview.setItemViewCacheSize(200)
        recyclerview.setHasFixedSize(true)
        recyclerview.isNestedScrollingEnabled = false
        recyclerview.layoutManager = manager
    }

    /**
     * 删除评论
     */
    internal fun delCommentById(index: Int) {
        val cid = mCommentList[index].cid
        // A cid of 0 counts as no id, so no request is sent.
        if (cid == 0) {
            return
        }

        val params = LinkedHashMap<String, Any>()
        params["id"] = cid
        RClient.getImpl(mActivity).getCommentDel(params, object:ResponseCallBack<Any>(){

            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(mActivity, "删除评论成功!")
                // mCommentList is not changed here; removing the row is left to the adapter.
                mAdapter!!.delOneComment(index)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }


    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            R.id.top_back->{
                finish()
            }
        }
    }
}
