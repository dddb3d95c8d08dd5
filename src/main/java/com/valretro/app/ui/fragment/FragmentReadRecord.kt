/*
 * Shows the reading history list and lets the user select entries and delete them. Guests get
 * their history from local SQL storage in a single synchronous call. Logged-in users get pages of
 * 10 from the server through selectStoryRecord, and the refresh and load-more listener sets page,
 * pagejs and pull_state before each initData call. The list mBookData is handed to
 * ReadRecordAdapter with setList. The header button toggles management mode, in which item taps
 * select rows and deleteData removes them, then reloads from page 1. onCreate runs initView before
 * initData because initData uses mAdapter.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.bean.BookBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.ReadRecordAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.ToastUtils
import java.util.ArrayList

class FragmentReadRecord : BaseActivity() {

    private var loadDialog: DialogFragment? = null
    /**
     * Backing list for the adapter. The guest path and refresh replace this reference with a new
     * list, so each change is passed on again with mAdapter.setList.
     */
    lateinit var mBookData: MutableList<BookBean>
    private lateinit var mAdapter: ReadRecordAdapter
    /**
     * When true, item taps select rows for deletion instead of being ignored.
     */
    private var mMode = false//管理模式

    /**
     * Starts at 0, so the first logged-in request sends page 0. After each success it takes the
     * page number the server returns.
     */
    var page = 0 //当前页面
    var total = 0 //总条数
    /**
     * A value of 0 means the page count is not known yet, and load-more stays allowed.
     */
    var pagejs = 0 //总页数


    /**
     * Set by onRefresh and cleared only after a successful non-empty response. If that request
     * fails it stays true, so the next success still replaces the list.
     */
    private var pull_state = false  //是否为刷新状态

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_acitivity_layout)
        initView()
        initData()
    }

    private fun initView() {
        // Sizes the top spacer to the status bar height.
        findViewById<View>(R.id.top_view_state).layoutParams.height = ScreenUtils.getStateHeight()
        findViewById<TextView>(R.id.top_right1_text).text = "管理"
        findViewById<TextView>(R.id.top_title).text = "我的阅读历史"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_all).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(MyClick())


        mBookData = ArrayList()
        // The adapter starts with the same list instance as mBookData.
        mAdapter = ReadRecordAdapter(mActivity, mBookData, itemClick)
        findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        initRecycleView()
    }

    private fun initData() {

        // Guests read local history, which fills the whole list at once. Logged-in users page
        // through the server instead.
        if (!QUtils.getUser().isLogin()) {
            // Replaces mBookData outright, so the list is rebuilt on every call rather than
            // appended to.
            mBookData = SqlDataUtils.selectReadHistory("1")
            Logger.i("****",mBookData.toString())
            if (mBookData.size > 0) {
                mAdapter.setList(mBookData)
                mAdapter.notifyDataSetChanged()
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                // With no history, pull-to-refresh and load-more are disabled so the empty view
                // stays put.
                findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            }
            loadDialog?.dismiss()
        } else {
            val params = mutableMapOf<String, Any>()
            params["page"] = page
            params["size"] = 10
            RClient.getImpl(mActivity!!, true)
                .selectStoryRecord(params, object : ResponseCallBack<BaseBean<BookBean>>() {
                    override fun success(resultBean: BaseBean<BookBean>?) {
                        val list = resultBean!!.list
                        loadDialog?.dismiss()
                        if (list != null && list.size != 0) {
                            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                            // A refresh replaces the list with the returned page, and a load-more
                            // appends to it. For example, 10 rows plus a second page of 10 gives
                            // 20.
                            if (pull_state) { //刷新
                                mBookData = list
                                pull_state = false
                            } else {
                                mBookData.addAll(list)
                            }
                            mAdapter.setList(mBookData)
                            page = resultBean.page
                            total = resultBean.total
                            pagejs = resultBean.pageJs
                            findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                            findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                            findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
                            // Example: with pagejs=3 and page=3, load-more is turned off. With
                            // pagejs=0 the total is unknown, so load-more stays on.
                            if (pagejs != 0 && page >= pagejs) { //数据加载完成
                                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                            } else {
                                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                            }
                        } else {
                            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                            findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                            findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                        }
                    }

                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity!!, msg.toString())
                        // Undoes the increment made in onLoadMore, so the next attempt asks for
                        // the same page. For example, page 2 becomes 3 for the request, then goes
                        // back to 2 if it fails.
                        if (page > 0) page-- //回退本次请求的页码
                        findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                        findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                    }
                })
        }
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
        // Keeps up to 200 off-screen item views instead of rebinding them.
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLayoutManager(layoutManager)
        // Adds 10dp spacing between rows, converted to pixels for the current screen density.
        findViewById<SCRecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    mActivity,
                    10f
                ), true
            )
        )

    }

    /**
     * Dispatches clicks by view id for the four views that get MyClick in initView. view!! throws
     * if the view is null.
     */
    override fun click(view: View?, type: Int) {
        when (view!!.id) {
            R.id.top_back -> finish()
            // The "管理" / "取消" header button toggles management mode.
            R.id.top_right1_text -> clearData()
            R.id.tv_all -> {
                mAdapter.chooseAll()
            }
            R.id.tv_delete -> {
                deleteData()
            }
        }
    }

    override fun addHandler(): String? {
        return "record"
    }

    /**
     * Gives the base class the status-bar spacer view.
     */
    override fun getStateView(): View = findViewById(R.id.top_view_state)

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            // A refresh restarts at page 1 and clears pagejs, so the end-of-data check stays off
            // until the server sends a count.
            page = 1
            pagejs = 0
            pull_state = true
            initData()
        }

        override fun onLoadMore() {
            // Uses the same end-of-data test as the success handler. Once the last page is
            // reached, further pulls only show a toast and turn load-more off.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(mActivity!!, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            } else {
                // Increments page before the request. fail() rolls it back.
                page++
                initData()
            }
        }
    }

    private val itemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            if (mMode) { //管理模式
                mAdapter.choose(position)
            }
        }
    }

    /**
     * Does nothing except show a toast when the list is empty. Otherwise it flips mMode, switches
     * the button label and shows or hides the bottom bar with the select-all and delete buttons.
     */
    private fun clearData() {
        if (mBookData.size == 0) {
            ToastUtils.showMessage(mActivity!!, "无历史记录")
            return
        }
        mMode = !mMode
        findViewById<TextView>(R.id.top_right1_text).text = if (mMode) "取消" else "管理"
        if (mMode) {
            mAdapter.setMode(mMode)
            findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        } else {
            mAdapter.setMode(mMode)
            findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.GONE
        }
    }

    private fun deleteData() {
        // The adapter holds the selection. With nothing selected the method returns before any
        // local or server deletion.
        val deleteList = mAdapter.getDeleteList()
        if (deleteList.size == 0) {
            return
        }
        val stringBuffer = StringBuffer("")
        for (i in deleteList.indices) {
            stringBuffer.append(deleteList[i].getId())
            stringBuffer.append(",")
            // Each selected record is deleted locally right away, before the server answers.
            SqlDataUtils.delReadShelf(deleteList[i].getId())
        }
        // Drops the trailing comma. For example, ids 3 and 7 give "3,7," which becomes "3,7". The
        // list is non-empty here, so the buffer is never empty.
        stringBuffer.delete(stringBuffer.length - 1, stringBuffer.length)
        val params = mutableMapOf<String, Any>()
        params["type"] = "book"
        params["ids"] = stringBuffer.toString()
        // Sends the ids to the server as type "book".
        RClient.getImpl(mActivity!!).delStore(
            params,
            object : ResponseCallBack<Book>() {
                override fun success(resultBean: Book?) {
                    GetDialog.showMessage(mActivity!!, "清理完毕")
                    findViewById<TextView>(R.id.top_right1_text).text = "管理"
                    // Clears both the activity list and the adapter's list, since they may be
                    // different instances after a refresh.
                    mBookData.clear()
                    mAdapter.getList()!!.clear()
                    mAdapter.setMode(false)
                    findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.GONE
                    // Reloads from page 1. pull_state is false here, so logged-in results are
                    // appended to the now-empty list.
                    page = 1
                    initData()
                    // For guests, initData has already refilled mBookData synchronously by this
                    // point, so this check sees the real result.
                    if (mBookData.size == 0) { //已全部删除(登录时由 initData 的回调再定)
                        findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
                        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                    }
                }

                override fun fail(msg: String?) {
                    // On failure only a console message is printed. The local deletions above are
                    // not reversed, and management mode is left as it was.
                    println("报错了")
                }
            })
    }

    /**
     * Only delegates to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
