/*
 * Shows a paged three-column grid of videos for one category described by intent extras, and opens
 * a detail screen when an item is tapped. onCreate reads the extras, then initView wires the
 * SCRecyclerView, adapter and loading listener before getData requests the first page. getData
 * builds query parameters from sort, cid, the extra map and page, and its callback appends to or
 * replaces videoList, the same list the adapter displays. The refresh and load-more listeners set
 * page, pagejs and pull_state before calling getData, and the callback reads them back from the
 * response.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.HomeModuleItemAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

open class ClassificationSingleActivity : BaseActivity() {
    private var cid = 0

    var page = 0
    var pagejs = 0
    var total = 0
    private var reco = 0
    private var sort = 0
    private var cName: String? = ""

    private lateinit var adapter: HomeModuleItemAdapter
    private var videoList: MutableList<VideoBean>? = null
    private val TAG = "ClassificationSingleActivity"

    var parMap: MutableMap<String, String> = mutableMapOf()
    var pull_state = false

    override fun click(v: View?, arg: Int) {
        // Closes the screen only for the back view; any other view is ignored, and a null view
        // throws.
        if (v!!.id == com.btys.app.R.id.top_back) {
            finish()
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single)
        // -1 marks a missing category, and getData then leaves cid out of the query.
        cid = intent.getIntExtra("cid", -1)
        cName = intent.getStringExtra("cName")
        sort = intent.getIntExtra("sort", 0)
        reco = intent.getIntExtra("reco", 0)

        try {
            // A missing extra or a value of another type throws here, so parMap keeps its empty
            // map.
            parMap = intent.getSerializableExtra("toMap") as MutableMap<String, String>
        } catch (e: Exception) {
            Logger.i(TAG, "parMap 参数空")
        }
        // Without a title the screen closes before any view is set up or request is sent.
        if (cName == null) {
            finish()
            return
        }
        initView()
        getData()
    }

    fun getData() {
        val map: MutableMap<String, Any> = mutableMapOf()

        // Each sort code adds either a sort key or a state filter; 0 or any unlisted value adds
        // neither.
        when (sort) {
            1 -> map["sort"] = "id" //最新
            2 -> map["state"] = 2 //连载
            3 -> map["sort"] = "uptime"
            4 -> map["state"] = 1 //已完结
            5 -> map["sort"] = "dhits"
            6 -> map["sort"] = "yhits" //月访
        }

        if (cid != -1) {
            map["cid"] = cid
        }
        // These entries are written after sort and cid, so a "cid" key here replaces the intent's
        // cid.
        if(parMap.isNotEmpty()){
            for (entry in parMap) {
                map[entry.key] = entry.value
                Logger.i("parMap", entry.key + "----" + entry.value)
            }
        }
        // Set last, so a "page" entry from parMap never reaches the request.
        map["page"] = page

        RClient.getImpl(mActivity, true).getVodData(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                val list = resultBean!!.list
                // An empty result clears the list only on a refresh, shows the empty view when
                // nothing remains, and stops load-more; pull-refresh stays on only while items
                // exist.
                if (list.isNullOrEmpty()) {
                    findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                    if (pull_state) videoList!!.clear()
                    pull_state = false
                    adapter.notifyDataSetChanged()
                    if (videoList!!.isEmpty()) findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.single_rv).setPullRefreshEnabled(videoList!!.isNotEmpty())
                    findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
                    return
                }


                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                // A refresh replaces the items, while a load-more appends them after the existing
                // ones.
                if (pull_state) {
                    videoList!!.clear()
                    videoList!!.addAll(list)
                    pull_state = false
                } else {
                    videoList!!.addAll(list)
                }

                adapter.notifyDataSetChanged()

                // The server's paging values replace the local ones; for example page 5 with
                // pageJs 5 disables load-more, while pageJs 0 leaves it enabled.
                page = resultBean.page
                total = resultBean.total
                pagejs = resultBean.pageJs
                if (pagejs!=0 && page >= pagejs) {
                    findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
                } else {
                    findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(true)
                }
            }

            override fun fail(msg: String?) {
                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                // Undoes the increment from onLoadMore so the next attempt asks for the same page
                // again.
                if (page > 0) page--
            }
        })
    }

    /**
     * position indexes videoList directly, the list the adapter is bound to.
     */
    private val click = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            val intent = Intent(mActivity, VideoDetailsActivity::class.java)
            intent.putExtra("videoId", videoList!![position].vid)
            startActivity(intent)
        }
    }
    private fun initView() {
        findViewById<TextView>(R.id.top_title).text = cName
        // 网格布局：3列
        val layoutManager = GridLayoutManager(mActivity, 3)
        layoutManager.orientation = RecyclerView.VERTICAL

        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.single_rv).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.single_rv).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setNestedScrollingEnabled(false)

        // The adapter receives this same list instance, so getData's changes appear after
        // notifyDataSetChanged; this must run before getData, which uses both.
        videoList = mutableListOf()
        adapter = HomeModuleItemAdapter(mActivity, videoList!!, click)

        findViewById<SCRecyclerView>(R.id.single_rv).setLayoutManager(layoutManager)
        QUtils.setBottomMargin(findViewById<SCRecyclerView>(R.id.single_rv), 20.0f)
        findViewById<SCRecyclerView>(R.id.single_rv).setAdapter(adapter)
        val top = findViewById<TextView>(R.id.top_back)
        top.setOnClickListener(MyClick())
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // Clearing pagejs keeps the load-more check from stopping until the refresh response
            // sets it again.
            page = 1
            pagejs = 0
            pull_state = true
            getData()
        }

        override fun onLoadMore() {
            // Same end test as the success callback: with page 3 and pagejs 3 it shows the no-more
            // message instead of requesting page 4.
            if (pagejs!=0 && page >= pagejs) {
                ToastUtils.showMessage(applicationContext, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
            } else {
                page++
                getData()
            }
        }
    }
}
