/*
 * Shows the user's watch history as a paged list and lets them select entries in an edit mode and
 * delete them on the server. initView wires the header buttons, sets up the recycler, builds the
 * adapter over the shared mVideoList and requests the first page. initData appends each returned
 * page and stores page and pagejs from the reply, which the pull-refresh and load-more listener
 * reads to decide whether another request is needed. The edit toggle flips isEditMode, which
 * decides whether tapping a row selects it or opens VideoDetailsActivity; a successful delete
 * clears the list and reloads.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.MineHistoryAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/*******************************************************
 * Describe:观看历史
 *******************************************************/
class WatchHistoryActivity : BaseActivity() {

    /**
     * Page number sent with the next request; replaced by the server's page after each success and
     * lowered by one after a failure while above zero.
     */
    var page = 0

    var mAdapter: MineHistoryAdapter? = null
    /**
     * Total page count from the last reply; 0 means not yet known, and both end-of-data checks
     * then allow another request.
     */
    var pagejs = 0
    var total = 0
    private  var  isEditMode = false;
     /**
      * The adapter is given this same list, so refresh and delete clear it before reloading to
      * keep pages from being appended twice.
      */
     var   mVideoList : MutableList<VideoBean>  = ArrayList()
    private var pull_state = false//是否刷新

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).setText("观看历史")
        findViewById<View>(R.id.top_menu_view).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.top_right1_text).text = "编辑"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_all).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(MyClick())
        initRecycleView()
        // Created after the recycler is set up and before initData runs, so the first reply always
        // has an adapter to fill and notify.
        mAdapter = MineHistoryAdapter(getMActivity(), mVideoList, itemClick, 1);
        findViewById<SCRecyclerView>(R.id.recyclerview).setAdapter(mAdapter)
        initData()
    }

    fun initData() {

        val map = LinkedHashMap<String, Any>()
        map["page"] = page;
        RClient.getImpl(getMActivity())
            .getWatchIndex(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
                override fun success(resultBean: BaseBean<VideoBean>?) {
                    // A non-empty page is appended to mVideoList. An empty reply hides the list,
                    // shows no_message and turns off both refresh and load-more.
                    if (resultBean!!.list!!.size > 0) {
                        mVideoList.addAll(resultBean.list!!)
                        mAdapter!!.setListData(mVideoList)
                        mAdapter!!.notifyDataSetChanged()
                        findViewById<ConstraintLayout>(R.id.no_message).setVisibility(View.GONE)
                        findViewById<SCRecyclerView>(R.id.recyclerview).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                        findViewById<ConstraintLayout>(R.id.no_message).setVisibility(View.VISIBLE)
                        findViewById<SCRecyclerView>(R.id.recyclerview).setVisibility(View.GONE)
                    }
                    // Example: a reply with page 3 and pageJs 3 gives 3 >= 3, so load-more is
                    // turned off; page 2 of 3 turns it back on.
                    page = resultBean.page
                    pagejs = resultBean.pageJs
                    // Both completions are called whichever gesture started the request, so any
                    // running refresh or load-more indicator stops.
                    findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                    if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {//没有更多数据了
                        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                    } else {
                        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                    }
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(getMActivity(), msg.toString())
                    // Undoes the increment made in onLoadMore so the next load-more asks for the
                    // same page again; the guard keeps page from going below 0.
                    if (page > 0) page--
                    findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                }
            })

    }

    private val itemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            // In edit mode a tap only toggles the row's selection in the adapter; otherwise it
            // opens the video's details.
            if (isEditMode){
                mAdapter!!.choose(position)
            }else{
                val intent = Intent(getMActivity(), VideoDetailsActivity::class.java)
                // The position is used as an index into mVideoList, the same list the adapter
                // displays.
                intent.putExtra("videoId", mVideoList.get(position).vid)
                startActivity(intent)
            }
        }
    }


    private fun initRecycleView() {


        val manager = LinearLayoutManager(getMActivity())
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLayoutManager(manager)
        findViewById<SCRecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(getMActivity(), 15f), true
            )
        )

    }

    // 下拉刷新 上滑加载更多
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Restarting at page 1 with pagejs 0 means the end-of-data test cannot block anything
            // until the new reply sets a fresh page count.
            page = 1
            pagejs = 0
            pull_state = true
            mVideoList.clear()
            initData()
        }

        override fun onLoadMore() {
            // Same end test as in initData. Example: page 5 with pagejs 5 shows the toast and
            // turns off load-more, while pagejs 0 always sends a request.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(getMActivity(), "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete();
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            } else {
                page++
                initData()
            }

        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.top_right1_text -> {
                // Edit mode is entered or left only while the list has items, so an empty history
                // cannot be switched into it.
                if (mVideoList.size > 0) {
                    showOrHideBottom()
                }

            }
            R.id.tv_all -> mAdapter!!.chooseAll()
            R.id.tv_delete -> deleteVideoData()
        }
    }


    // 删除
    private fun deleteVideoData() {
        // An empty selection returns at once without contacting the server.
        val deleteList = mAdapter!!.getDeleteList()!!
        if (deleteList.size == 0) {
            return
        }
        // Joins the selected vids with commas. For vids 7 and 9 the buffer holds "7,9," and the
        // delete below trims it to "7,9"; the list is known to be non-empty here, so there is
        // always a trailing comma to remove.
        val  buffer = StringBuffer("")
        for (i in 0 until deleteList.size) {
            buffer.append(deleteList[i].vid)
            buffer.append(",")

        }
        buffer.delete(buffer.length - 1, buffer.length)
        val map = LinkedHashMap<String, Any>()
        map["vid"] = buffer.toString();
        RClient.getImpl(getMActivity()!!)
            .getWatchDel(map, object : ResponseCallBack<VideoBean>() {
                override fun success(resultBean: VideoBean?) {
                    Toast.makeText(getMActivity(), "删除成功", Toast.LENGTH_SHORT).show()
                    // Toggles edit mode off, then reloads from page 1 so the list shows the
                    // server's state after the deletion.
                    showOrHideBottom()
                    mVideoList.clear()
                    page = 1
                    initData()
                }

                override  fun fail(msg: String?) {
                    Toast.makeText(getMActivity(), msg, Toast.LENGTH_SHORT).show()
                    isEditMode = false
                    showOrHideBottom()
                }
            })
    }

    /**
     * @desc: 编辑布局显示，或者隐藏
     *
     */
    private fun showOrHideBottom() {
        // Each call flips the mode. The edit layout and the header label follow the new value, and
        // the adapter is told the mode so its rows match.
        isEditMode = !isEditMode
        if (isEditMode) {
            findViewById<ConstraintLayout>(R.id.edit_layout_layout).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.top_right1_text).text =  "取消";
        } else {
            findViewById<ConstraintLayout>(R.id.edit_layout_layout).setVisibility(View.GONE)
            findViewById<TextView>(R.id.top_right1_text).text =  "编辑";
        }
        mAdapter!!.setMode(isEditMode)
    }
}
