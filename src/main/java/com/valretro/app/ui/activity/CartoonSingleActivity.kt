/*
 * Lists comics either for one category id or for one of six fixed orderings or states, with
 * pull-to-refresh and paging. onCreate reads cid, cName and sort from the intent and closes if
 * they are missing; initView builds the list and adapter; getData fetches the page held in `page`.
 * getData serves the first load, refresh and load-more; the pull_state flag set by onRefresh tells
 * it to replace the rows instead of appending. Tapping an item opens CartoonContentActivity with
 * that item's id.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.CartoonSingleListAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils
import java.util.ArrayList
import java.util.LinkedHashMap

class CartoonSingleActivity : BaseActivity() {

    /**
     * Assigned in initView; getData uses it, so initView must run first, as onCreate ensures.
     */
    private lateinit var adapter: CartoonSingleListAdapter
    /**
     * Rows shown so far: replaced by the server list after a refresh and appended to otherwise,
     * then passed to adapter.setList each time.
     */
    private var cartoonDataBean: MutableList<Book>? = null
    private var cName: String? = ""
    private var cid: Int = 0
    /**
     * 0 means filter by cid; 1 to 6 pick an ordering or state in getData.
     */
    private var sort:Int = 0
    var page = 0
    var pagejs = 0
    /**
     * Set by onRefresh and cleared by the next successful response.
     */
    private var pull_state = false
    var total = 0


    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
        }
    }

    override fun getStateView(): View {
        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single)
        // The defaults -1 and 0 mark missing extras.
        cid = intent.getIntExtra("cid", -1)
        cName = intent.getStringExtra("cName")
        sort = intent.getIntExtra("sort", 0)

        // && binds tighter than ||, so this closes when cName is null, or when cid is missing and
        // sort is 0. Example: cid=-1, sort=3, cName present goes on.
        if (cid == -1 && sort == 0 || cName == null) {
            finish()
            // Returning skips initView and getData.
            return
        }
        initView()
        getData()

    }

    private fun initView() {
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = cName

        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = RecyclerView.VERTICAL

        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.single_rv).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.single_rv).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.single_rv).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.single_rv).setLayoutManager(layoutManager)
        cartoonDataBean = ArrayList()
        // The adapter starts with no list; setList supplies rows once data arrives.
        adapter = CartoonSingleListAdapter(mActivity, null, onClick)
        findViewById<SCRecyclerView>(R.id.single_rv).setLayoutManager(layoutManager)
        findViewById<SCRecyclerView>(R.id.single_rv).setAdapter(adapter)

        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

    }

    private fun getData() {
        var map = LinkedHashMap<String, Any?>();
        // A nonzero sort sends no cid: 1 sorts by uptime, 2 sends state 2, 3 dhits, 4 id, 5 score,
        // 6 state 1; any other nonzero value sends only the page.
        if (sort != 0){
            when(sort){
                1 -> map.put("sort", "uptime")
                2 -> map.put("state", 2)
                3 -> map.put("sort", "dhits")
                4 -> map.put("sort","id")
                5 -> map.put("sort", "score")
                6 -> map.put("state", 1)
            }
        }else{
            map.put("cid", cid)
        }
        // Page 0 on the first load and 1 after a refresh.
        map.put("page", page)
        RClient.getImpl(mActivity,false).cartoonData(map,object : ResponseCallBack<BaseBean<Book>>() {
            override fun success(resultBean: BaseBean<Book>?) {
                val list = resultBean!!.list
                // A null or empty page stops both indicators, drops the rows if refreshing, shows
                // the no-message view only when no rows remain, allows pull-refresh only while
                // rows exist, and turns off load-more. page is not updated from the server here.
                if (list == null || list.size == 0) {
                    findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                    if (pull_state) cartoonDataBean!!.clear()
                    pull_state = false
                    adapter.setList(cartoonDataBean!!)
                    val no_message = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.no_message)
                    if (cartoonDataBean!!.isEmpty()) no_message.visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.single_rv).setPullRefreshEnabled(cartoonDataBean!!.isNotEmpty())
                    findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
                } else {
                    findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                    findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                    // After a refresh the server's list object itself becomes the row list, and
                    // later pages are appended into it.
                    if (pull_state) {
                        cartoonDataBean = list
                        pull_state = false
                    } else {
                        cartoonDataBean!!.addAll(list)
                    }
                    adapter.setList(cartoonDataBean!!)
                    page = resultBean.page
                    total = resultBean.total
                    pagejs = resultBean.pageJs
                    // Example: page=5, pageJs=5 turns load-more off; pageJs=0 keeps it on.
                    if (pagejs != 0 && page >= pagejs) {
                        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
                    } else {
                        findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(true)
                    }
                }
            }

            // Shows the error, stops both indicators and undoes the page++ from onLoadMore so a
            // retry asks for the same page.
            override fun fail(msg: String?) {
                System.out.println("分类  获取数据失败")
                ToastUtils.showMessage(applicationContext, "$msg")
                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).refreshComplete()
                if (page > 0) page--
            }
        })
    }

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        // Old rows stay visible until the response replaces them, since pull_state makes getData
        // swap rather than append.
        override fun onRefresh() {
            page = 1
            pagejs = 0
            pull_state = true
            getData()
        }

        override fun onLoadMore() {
            // Stops when the last known page is already loaded, without making a request.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(applicationContext, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.single_rv).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.single_rv).setLoadingMoreEnabled(false)
            } else {
                page++
                getData()
            }
        }
    }

    /*
    * 跳入详情页
    * */
    private var onClick: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            // The adapter reports an id rather than a position, and it is passed on as the "id"
            // extra.
            override fun click(cartoonId: Int) {
                val intent = Intent(mActivity, CartoonContentActivity::class.java)
                intent.putExtra("id", cartoonId)
                startActivity(intent)
            }

        }
}
