/*
 * Shows video search results in a three-column grid and, on request, forum matches as tags that
 * the user can tap to submit. A search starts from the intent's "key" extra or from the keyboard
 * action. startSearch fills the shared request map, and getVideoData sends it; its callback
 * appends to videoList and copies the server's page and pagejs back into the fields. The
 * pull-refresh and load-more listener reuses the same map, changing only "page", so key and sort
 * carry over between pages. getForumData fills mForum, whose names map a tapped tag back to the id
 * that subForumData sends.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.FlowTag
import com.valretro.app.bean.TypeBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.HomeModuleItemAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity() {
    // Built in onCreate around videoList itself, so changes to that list show after
    // notifyDataSetChanged.
    private lateinit var adapter: HomeModuleItemAdapter

    var total = 0
    var page = 0
    // Total page count from the last response; 0 means not yet known, and the paging checks then
    // never treat the list as finished.
    var pagejs = 0
    private var pull_state = false
    private var videoList: MutableList<VideoBean> = mutableListOf()
    // Request parameters shared by every video query; later calls overwrite the keys instead of
    // rebuilding the map.
    var map: MutableMap<String, Any> = LinkedHashMap()

    // Grows on every forum search and is never cleared, so an earlier entry with the same name can
    // still match in the tag click loop.
    var mForum: MutableList<TypeBean> = mutableListOf()

    override fun getStateView(): View
        = findViewById(R.id.searchResult_view_top)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.orientation = RecyclerView.VERTICAL
        adapter =
            HomeModuleItemAdapter(this, videoList, OnRecyclerViewClickListener { position ->
                val intent = Intent(mActivity, VideoDetailsActivity::class.java)
                intent.putExtra("videoId", videoList[position].vid)
                intent.putExtra("search", 1)
                startActivity(intent)
            })
        searchResult_rv!!.layoutManager = layoutManager
        searchResult_rv!!.setLoadingListener(loadingListener)
        searchResult_rv!!.setPullRefreshEnabled(true)
        // Load-more stays off until a response shows that more pages exist.
        searchResult_rv!!.setLoadingMoreEnabled(false)
        searchResult_rv.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(this, 10f), true))
        searchResult_rv.adapter = adapter
        search_tv_cancel.setOnClickListener(MyClick())
        tv_sub_vod.setOnClickListener(MyClick())
        search_layout_et.background = QUtils.getGradientDrawable(this, 16, R.color.color_f567)
        search_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch(search_et.text.toString(), false)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        val key = intent.getStringExtra("key")
        if (key != null && key.isNotEmpty()) {
            search_et.setText(key)
            startSearch(search_et.text.toString(), false)
        }

        flow_list.setOnItemClickListener(object : FlowTagLiveList.onItemClickListener {
            override fun onClick(view: View?, tag: FlowTag?) {
                try {
                    var id: Int = 0
                    // No break, so the last entry whose name matches the tag title wins; with no
                    // match, id stays 0 and is still submitted.
                    for (item in mForum) {
                        if (item.name == tag!!.title) {
                            id = item.id
                        }
                    }
                    subForumData(id)
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.search_tv_cancel -> finish()
            com.btys.app.R.id.tv_sub_vod -> getForumData()
            else -> {
            }
        }
    }

    // saveIt only decides whether result code 123 is set; the search record is stored either way.
    private fun startSearch(key: String, saveIt: Boolean) {
        if (saveIt) {
            setResult(123)
        }
        SqlDataUtils.addSeekRecord(key, "video")
        map["key"] = key
        map["sort"] = "hits"
        // A new keyword always restarts at page 1, so the success callback clears the old results
        // before adding new ones.
        page = 1
        map["page"] = page
        getVideoData(map)
    }

    //下拉刷新 上拉加载的监听
    private val loadingListener: SCRecyclerView.LoadingListener =
        object : SCRecyclerView.LoadingListener {
            override fun onRefresh() {
                page = 1
                pagejs = 0
                pull_state = true
                // Cleared at once, before the response arrives; a failed refresh leaves the grid
                // empty.
                videoList.clear()
                map["page"] = page
                getVideoData(map)
            }

            override fun onLoadMore() {
                // With pagejs 3 and page 3, the user gets the toast and loading stops; with pagejs
                // 0 (unknown), the next page is always requested.
                if (pagejs != 0 && page >= pagejs) {
                    ToastUtils.showMessage(mActivity, "没有更多内容了")
                    searchResult_rv!!.loadMoreComplete()
                    searchResult_rv!!.setLoadingMoreEnabled(false)
                } else {
                    // Page is advanced before the request; fail() steps it back so a retry asks
                    // for the same page.
                    page++
                    map["page"] = page
                    getVideoData(map)
                }
            }
        }

    //网络请求搜索的内容
    private fun getVideoData(map: Map<String, Any?>) {
        RClient.getImpl(mActivity).getVodData(
            map, object : ResponseCallBack<BaseBean<VideoBean>>() {
                override fun success(resultBean: BaseBean<VideoBean>?) {
                    if (resultBean!!.list!!.size > 0) {
                        // Page 1 replaces the list and later pages append; the clear also covers a
                        // new keyword searched without a pull refresh.
                        if (page == 1) videoList.clear()
                        videoList.addAll(resultBean.list!!)
                        no_message.visibility = View.GONE
                        searchResult_rv!!.visibility = View.VISIBLE
                        setResultData()
                    } else {
                        // An empty page, even one reached by load-more, turns off both gestures
                        // and swaps the grid for the empty message.
                        searchResult_rv!!.setLoadingMoreEnabled(false)
                        searchResult_rv!!.setPullRefreshEnabled(false)
                        no_message.visibility = View.VISIBLE
                        searchResult_rv!!.visibility = View.GONE
                    }
                    // The server's values win over the local counter, so the next load-more counts
                    // on from the page the server reports.
                    page = resultBean.page
                    pagejs = resultBean.pageJs

                    //完成刷新
                    searchResult_rv!!.loadMoreComplete()
                    searchResult_rv!!.refreshComplete()
                    // For example, pageJs 3 with page 2 keeps load-more on, while page 3 turns it
                    // off.
                    if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                        searchResult_rv!!.setLoadingMoreEnabled(false)
                    } else {
                        searchResult_rv!!.setLoadingMoreEnabled(true)
                    }
                }

                override fun fail(msg: String?) {
                    // Undoes the increment from onLoadMore; the guard stops a failure at page 0
                    // from going negative.
                    if (page > 0) page--
                    searchResult_rv!!.loadMoreComplete()
                    searchResult_rv!!.refreshComplete()
                }
            })
    }

    //设置新数据
    private fun setResultData() {
        // Hides the forum title, so video results and forum tags do not show together.
        if (videoList.size > 0) {
            tv_for_title.visibility = View.GONE
            adapter.notifyDataSetChanged()
            no_message.visibility = View.GONE
            searchResult_rv!!.visibility = View.VISIBLE
        } else {
            no_message.visibility = View.VISIBLE
            searchResult_rv!!.visibility = View.GONE
        }
    }

    //搜索论坛
    private fun getForumData() {
        // A separate local map, so the forum query sends only the current text and leaves the
        // video paging parameters untouched.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["key"] = search_et.text.toString()
        RClient.getImpl(mActivity).getForumSearch(
            map,
            object : ResponseCallBack<BaseBean<TypeBean>>() {
                override fun success(resultBean: BaseBean<TypeBean>?) {
                    val mflow: MutableList<FlowTag> = ArrayList()
                    // The list index becomes the tag's id, while the forum id is kept only in
                    // mForum and looked up again by name on click.
                    for (i in resultBean!!.list!!.indices) {
                        val data: TypeBean = TypeBean()
                        data.name = resultBean.list!![i].name
                        data.id = resultBean.list!![i].id
                        mForum.add(data)
                        mflow.add(FlowTag(i, resultBean.list!![i].name))
                    }
                    //设置Data
                    flow_list.setData(mflow, R.layout.item_forum_label)
                    // The tag view is reset even when no forums match, so old tags are replaced by
                    // an empty set.
                    if (mflow.size > 0) {
                        tv_for_title.visibility = View.VISIBLE
                        no_message.visibility = View.GONE
                    } else {
                        tv_for_title.visibility = View.GONE
                        no_message.visibility = View.VISIBLE
                    }
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                }

            })
    }

    // Gives only a toast either way: the success message or the server's failure text.
    private fun subForumData(id: Int) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["id"] = id
        RClient.getImpl(mActivity).getForumSend(map, object : ResponseCallBack<TypeBean>() {
            override fun success(resultBean: TypeBean?) {
                ToastUtils.showMessage(mActivity, "提交成功")
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }

        })
    }
}
