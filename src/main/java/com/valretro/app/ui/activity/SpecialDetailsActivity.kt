/*
 * Shows one topic: a header with its name, video count, cover image and a favorite button, above a
 * paged list of its videos. onCreate reads the topic id from the intent, then initView sets up the
 * listeners, list and adapter before initData asks for the first page. Each initData response
 * appends videos to mDataList, which the adapter shares, and stores page and pagejs, which decide
 * whether load-more stays on. collectModule toggles the favorite state of the topic or of one
 * video, and on success flips the local flag instead of reading it from the response.
 */
package com.valretro.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.TopicBaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.SpecialDetailsAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.DrawableCenterTextView
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_special_details.*

import java.util.LinkedHashMap

class SpecialDetailsActivity : BaseActivity() {

    private var pull_state = false
    /**
     * Page number sent with the next request; it is 0 on the first load and is replaced by the
     * page the server reports.
     */
    var page = 0
    var mDataList: MutableList<VideoBean> = mutableListOf()
    var mAdapter: SpecialDetailsAdapter? = null
    var mTopicId = 0 //专题id
    var mCollectState = 0 //收藏状态（0=未收藏，1=已收藏）
    var total = 0
    /**
     * Page count reported by the server; 0 means it is not yet known, which lets onLoadMore go
     * ahead.
     */
    var pagejs = 0


    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_details)
        mTopicId = intent.getIntExtra("vid", 0)
        // With a missing or zero id, initView never runs, so no listeners are set and nothing is
        // loaded.
        if (mTopicId == 0) {
            ToastUtils.showMessage(getMActivity(), "专题ID异常")
            return
        }
        initView()
    }

    private fun initView() {
        StatusBarUtil.setStatusTextColor(false, this)
        iv_back.setOnClickListener(MyClick())
        tv_collect.setOnClickListener(MyClick())
        no_message.setOnClickListener(MyClick())
        tv_collect.background = QUtils.getGradientDrawable(getMActivity(), 13, R.color.white)
        FontUtils.setTextBold(tv_title)
        // The list needs its layout manager and loading listener before the adapter is attached
        // and before the first load.
        initRecycleView()
        mAdapter = SpecialDetailsAdapter(getMActivity(), mDataList, itemClick)
        recyclerview.adapter = mAdapter
        initData()
    }

    fun initData() {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["page"] = page
        map["id"] = mTopicId
        RClient.getImpl(getMActivity(), true).getTopicInfo(map, object : ResponseCallBack<TopicBaseBean<VideoBean>>() {
            override fun success(resultBean: TopicBaseBean<VideoBean>?) {
                if (resultBean!!.info != null) {
                    tv_title.text = resultBean.info!!.name
                    tv_number.text = "共" + resultBean.total + "部"
                    mCollectState = resultBean.info!!.fav
                    QUtils.loadImage(top_bg, resultBean.info!!.pic)
                    setCollectState()
                }
                // Videos are appended, not replaced, so refresh must clear mDataList first; the
                // empty view appears only when this response is empty and nothing was loaded
                // before.
                if (resultBean.list!!.size > 0) {
                    mDataList.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    no_message.visibility = View.GONE
                    recyclerview.visibility = View.VISIBLE
                } else if (mDataList.isEmpty()) {
                    recyclerview.setLoadingMoreEnabled(false)
                    recyclerview.setPullRefreshEnabled(false)
                    no_message.visibility = View.VISIBLE
                    recyclerview.visibility = View.GONE
                }
                // Page and page count come from the response, so the local page increment in
                // onLoadMore is overwritten by the server's value.
                page = resultBean.page
                pagejs = resultBean.pageJs
                recyclerview.loadMoreComplete()
                recyclerview.refreshComplete()

                // Load-more turns off only when the page count is known and reached, e.g. page 3
                // with pageJs 3 disables it; with pageJs 0 it stays on.
                if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                    recyclerview.setLoadingMoreEnabled(false)
                } else {
                    recyclerview.setLoadingMoreEnabled(true)
                }


            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(getMActivity(), msg.toString())
                // The empty view doubles as a retry button: tapping it calls initData again with
                // the same page.
                no_message.visibility = View.VISIBLE
                tv_hint.text = "网络异常，请点击刷新～"
                recyclerview.loadMoreComplete()
                recyclerview.refreshComplete()
            }
        })
    }

    fun setCollectState() {
        // Any value other than 1 is shown as not collected, with the label icon and 8dp left
        // padding; collected shows centered text with no icon.
        if (mCollectState == 1) {
            tv_collect.text = "已收藏"
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tv_collect.gravity = Gravity.CENTER
            tv_collect.setPadding(0, 0, 0, 0)
        } else {
            tv_collect.text = "收藏"
            tv_collect.gravity = Gravity.CENTER_VERTICAL
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.icon_det_label), null, null, null)
            tv_collect.setPadding(QUtils.dip2px(getMActivity(), 8F), 0, 0, 0)
        }
    }

    private fun initRecycleView() {
        val mLayoutManager = LinearLayoutManager(getMActivity())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.setLoadingListener(loadingListener)
        recyclerview.setPullRefreshEnabled(true)
        // Load-more starts off and is switched on by the first successful response if more pages
        // exist.
        recyclerview.setLoadingMoreEnabled(false)
        recyclerview.setItemViewCacheSize(200)
        recyclerview.setHasFixedSize(true)
        recyclerview.setNestedScrollingEnabled(false)
        recyclerview.layoutManager = mLayoutManager
        recyclerview.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(getMActivity(), 20F), true))
    }

    private fun collectModule(position: Int, type: String) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        // For videos the position indexes mDataList to get the video id; for the topic the caller
        // passes the topic id itself in position.
        if (type == "vod") {
            map["did"] = mDataList[position].vid
        } else {
            map["did"] = position
        }
        map["type"] = type
        RClient.getImpl(getMActivity()).getFavAdd(map, object : ResponseCallBack<VideoBean>() {
            override fun success(resultBean: VideoBean?) {
                if (type == "topic") {
                    // The new state is the opposite of the local one, so a tap made while the
                    // state is out of sync with the server shows the wrong label.
                    mCollectState = if (mCollectState == 1) {
                        0
                    } else {
                        1
                    }
                    if (mCollectState == 1) {
                        ToastUtils.showMessage(getMActivity(), "收藏成功")
                    } else {
                        ToastUtils.showMessage(getMActivity(), "取消收藏")
                    }
                    setCollectState()
                } else if (type == "vod") {
                    mDataList[position].fav = if (mDataList[position].fav == 1) {
                        0
                    } else {
                        1
                    }
                    if (mDataList[position].fav == 1) {
                        ToastUtils.showMessage(getMActivity(), "收藏成功")
                    } else {
                        ToastUtils.showMessage(getMActivity(), "取消收藏")
                    }
                    // The adapter is notified at position + 1, one past the data index used for
                    // mDataList.
                    mAdapter!!.notifyItemChanged(position + 1)
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(getMActivity(), msg.toString())
            }
        })
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Refresh restarts at page 1 and clears the page count so onLoadMore is not blocked
            // until the next response sets it.
            page = 1
            pagejs = 0
            pull_state = true
            mDataList.clear()
            mAdapter!!.notifyDataSetChanged()
            initData()
        }

        override fun onLoadMore() {
            // Loads the next page while the count is unknown (0) or not yet reached; otherwise it
            // ends the load-more spinner and turns load-more off.
            if (pagejs == 0 || page < pagejs) {
                page += 1
                initData()
            } else {
                ToastUtils.showMessage(getMActivity(), "没有更多内容了")
                recyclerview.loadMoreComplete()
                recyclerview.setLoadingMoreEnabled(false)
            }


        }
    }

    private val itemClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            // Index 1 is a tap that opens the video's details using its vid; index 2 toggles that
            // video's favorite state.
            if (index == 1) {
                val it = Intent(getMActivity(), VideoDetailsActivity::class.java)
                it.putExtra("videoId",mDataList[position].vid)
                startActivity(it)
            } else if (index == 2) {
                collectModule(position, "vod")
            }
        }
    }

    override fun click(v: View?, arg: Int) {
        // Back closes the screen, the empty view retries the last request, and the favorite button
        // toggles the topic using mTopicId.
        when (v!!.id) {
            com.btys.app.R.id.iv_back ->

                finish()
            com.btys.app.R.id.no_message -> {
                initData()
            }
            com.btys.app.R.id.tv_collect -> {
                collectModule(mTopicId, "topic")
            }
        }
    }
}
