/*
 * Shows a paged ranking of books or cartoons. The int "sort" argument indexes sorts to pick the
 * server sort key, and "type" chooses between bookData and cartoonData, which share one callback.
 * Pull-to-refresh resets page to 1 and load-more increments it, each before calling initData.
 * Success clears the list when the server's page is 1 or lower, appends the rows and allows
 * load-more only while that page is below pageJs. Failure steps a load-more page back. A tap opens
 * the content screen for the tapped id and passes the matching Book.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.BookContentActivity
import com.valretro.app.ui.activity.CartoonContentActivity
import com.valretro.app.ui.adapter.CartoonSingleListAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.ToastUtils

/**
 * 排行榜(RankingActivity 的一页): 参数 sort 0收藏 1点赞 2月票 3打赏 4人气, type book/cartoon
 */
class RankingFragment : BaseFragment() {
    /**
     * Indexed by the "sort" argument: 0 gives "shits" and 4 gives "hits". An index outside 0..4
     * throws.
     */
    private val sorts = arrayOf("shits", "dhits", "ticket", "cion", "hits")
    private val mList: MutableList<Book> = mutableListOf()
    private lateinit var mAdapter: CartoonSingleListAdapter
    private lateinit var recyclerView: SCRecyclerView
    /**
     * page is the next page to request, and pageJs is the total page count from the last answer.
     */
    private var page = 1
    private var pageJs = 0

    override fun getLayout(): Int = R.layout.fragment_ranking_list

    override fun initView(rootView: View) {
        recyclerView = rootView.findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = CartoonSingleListAdapter(mActivity, mList, itemClick)
        recyclerView.adapter = mAdapter
        recyclerView.setPullRefreshEnabled(true)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.setLoadingListener(object : SCRecyclerView.LoadingListener {
            override fun onRefresh() {
                // The refresh restarts at the first page, and the success callback then clears the
                // old rows because the server answers page 1.
                page = 1
                initData()
            }

            override fun onLoadMore() {
                // The page is raised before the request so that fail can undo it.
                page++
                initData()
            }
        })
    }

    override fun initData() {
        // getInt gives 0 when "sort" is missing, which selects "shits".
        val map = mutableMapOf<String, Any>("sort" to sorts[requireArguments().getInt("sort")], "page" to page)
        val callBack = object : ResponseCallBack<BaseBean<Book>>() {
            override fun success(resultBean: BaseBean<Book>?) {
                // Both spinners are stopped, because either a refresh or a load-more may have
                // started this request.
                recyclerView.refreshComplete()
                recyclerView.loadMoreComplete()
                // This goes by the page the server reports, not the local counter. An answer for
                // page 1 clears the list, and page 3 appends to it.
                if (resultBean!!.page <= 1) mList.clear()
                // A null list counts as empty, so the paging values below are still applied.
                mList.addAll(resultBean.list ?: mutableListOf())
                mAdapter.setList(mList)
                pageJs = resultBean.pageJs
                // Worked case: page 2 of pageJs 5 keeps load-more on, and page 5 of 5 turns it
                // off.
                recyclerView.setLoadingMoreEnabled(resultBean.page < pageJs)
                rootView.findViewById<View>(R.id.no_message).visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun fail(msg: String?) {
                // Worked case: a load-more from page 2 to 3 fails, so page returns to 2 and the
                // next load-more asks for 3 again. A failed refresh stays at 1.
                if (page > 1) page-- // 加载更多失败，页码退回
                recyclerView.refreshComplete()
                recyclerView.loadMoreComplete()
                ToastUtils.showMessage(mActivity, msg ?: "")
            }
        }
        if (isBook()) RClient.getImpl(mActivity, false).bookData(map, callBack)
        else RClient.getImpl(mActivity, false).cartoonData(map, callBack)
    }

    private fun isBook() = "book" == requireArguments().getString("type")

    /**
     * The listener receives a Book id, not a position. first throws when no row in mList has that
     * id.
     */
    private val itemClick = OnRecyclerViewClickListener { id ->
        val intent = Intent(mActivity, if (isBook()) BookContentActivity::class.java else CartoonContentActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("book", mList.first { it.id == id })
        startActivity(intent)
    }

    override fun click(v: View?, arg: Int) {}
}
