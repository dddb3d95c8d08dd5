/*
 * Shows a paged, pull-to-refresh ranking list of books, filtered by a category id from the
 * launching intent and sorted by a key chosen with two radio groups. The left group picks the
 * ranking category, hides period buttons that category lacks and re-checks a period in the top
 * group. The top group's listener turns category plus period into a sort key, resets to page 1 and
 * calls initData. initData sends page, optional fid and sort to the server, merges the reply into
 * mListData (the list the adapter shows) and updates the paging state that onLoadMore and
 * onRefresh read. Tapping a row opens BookContentActivity with that book.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.BookRankingAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import java.io.Serializable

class BookRankingActivity : BaseActivity() {

    lateinit var mAdapter: BookRankingAdapter
    /**
     * Page last requested or loaded; set back to 1 for a new sort or refresh, raised by onLoadMore
     * and lowered again when a request fails.
     */
    var page: Int = 0
    /**
     * Page count reported by the server; 0 means not known yet, so both end-of-list checks let
     * loading continue.
     */
    var pagejs: Int = 0
    /**
     * Set by pull-to-refresh so the next non-empty reply replaces the list instead of appending to
     * it.
     */
    private var pull_state = false
    var total: Int = 0

    /**
     * Category id from the intent extra "type"; 0 sends no fid filter.
     */
    var type: Int = 0
    /**
     * Ranking category chosen in the left group, 0 to 4; the top group's listener combines it with
     * the period to pick a sort key.
     */
    var leftIndex: Int = 0
    /**
     * Holds the "sort" key set by the top group's listener and is merged into every request.
     */
    var leftParameter: HashMap<String,String> = hashMapOf()

    /**
     * Backing list shared with mAdapter and changed in place, so each change needs
     * notifyDataSetChanged.
     */
    var mListData: MutableList<Book> = mutableListOf()


    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_classify_module)
        type = intent.getIntExtra("type",0)
        findViewById<TextView>(R.id.top_title).text = "排行榜"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        initView()
    }

    /**
     * Reads page and sort at call time, so callers set them first; hashMap keeps the sort it was
     * sent with for the staleness check in success.
     */
    private fun initData() {
        val hashMap = hashMapOf<String,Any>()
        hashMap["page"] = page
        if (type != 0) {
            hashMap["fid"] = type
        }
        hashMap.putAll(leftParameter)
        RClient.getImpl(mActivity, false).bookData(hashMap,object : ResponseCallBack<BaseBean<Book>>()
        {
            override fun success(resultBean: BaseBean<Book>?) {
                if (hashMap["sort"] != leftParameter["sort"]) return // an answer for a ranking no longer chosen
                resultBean!!
                if (resultBean.list!!.size > 0) {
                    findViewById<ImageView>(R.id.no_message).visibility = View.GONE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    // A refresh or a first-page reply replaces the list; later pages append. After
                    // a sort change page is 1, so earlier rows are never mixed with the new
                    // ranking.
                    if (pull_state || resultBean.page == 1) {
                        mListData.clear()
                        pull_state = false
                    }
                    mListData.addAll(resultBean.list!!)
                    mAdapter.notifyDataSetChanged()
                } else if (pull_state || mListData.isEmpty()) {
                    findViewById<ImageView>(R.id.no_message).visibility = View.VISIBLE
                    findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
                }

                page = resultBean.page
                total = resultBean.total
                pagejs = resultBean.pageJs
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // Stops load-more at the last page: page 3 with pageJs 3 disables it, while pageJs
                // 0 leaves it on.
                if (pagejs != 0 && page >= pagejs)
                {
                    findViewById<SCRecyclerView>(R.id.recyclerview).isLoadingMoreEnabled = false
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).isLoadingMoreEnabled = true
                }
            }

            override fun fail(msg: String?) {
                findViewById<ImageView>(R.id.no_message).visibility = View.VISIBLE
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again: a failed page 3 goes back to 2.
                if (page > 0) page--
            }

        })
    }

    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(mActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        findViewById<SCRecyclerView>(R.id.recyclerview).isPullRefreshEnabled = true
        findViewById<SCRecyclerView>(R.id.recyclerview).isLoadingMoreEnabled = true
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        mAdapter = BookRankingAdapter(mActivity!!, mListData,onBookClick())
        findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        QUtils.setBottomMargin(findViewById<RecyclerView>(R.id.recyclerview),15f)

        // Runs after layout so the radio children exist. Checking the left child at "showIndex"
        // fires the left listener, which checks top child 2 and loads. For indexes 2 and 3 top
        // child 1 is then checked, starting a second load whose sort replaces the first, and the
        // first reply is dropped in success. Otherwise child 2 is already checked, so this check
        // changes nothing and loads nothing more.
        findViewById<RadioGroup>(R.id.gr_left_view).post(Runnable {
            val intExtra = intent.getIntExtra("showIndex", 0)
            findViewById<RadioGroup>(R.id.gr_left_view).check(findViewById<RadioGroup>(R.id.gr_left_view).getChildAt(intExtra).id)
            if (intExtra == 2 || intExtra == 3) {
                findViewById<RadioGroup>(R.id.gr_top_view).check(findViewById<RadioGroup>(R.id.gr_top_view).getChildAt(1).id)
            }else{
                findViewById<RadioGroup>(R.id.gr_top_view).check(findViewById<RadioGroup>(R.id.gr_top_view).getChildAt(2).id)
            }
        })

        // Each category switch resets the sort map and hides and empties the list before a period
        // is re-checked.
        findViewById<RadioGroup>(R.id.gr_left_view).setOnCheckedChangeListener { group, checkedId ->
            leftParameter = hashMapOf()
            when(checkedId){
                R.id.rv_collect -> {
                    leftIndex = 0
                }
                R.id.rb_like ->{
                    leftIndex = 1
                }
                R.id.rv_give ->{
                    findViewById<RadioButton>(R.id.rb_ranking_month).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.rb_week).visibility = View.GONE
                    leftIndex = 3
                }
                R.id.rb_month_ticket ->{
                    findViewById<RadioButton>(R.id.rb_week).visibility = View.GONE
                    findViewById<RadioButton>(R.id.rb_ranking_month).visibility = View.VISIBLE
                    leftIndex = 2
                }
                R.id.rb_popularity ->{
                    findViewById<RadioButton>(R.id.rb_ranking_month).visibility = View.VISIBLE
                    findViewById<RadioButton>(R.id.rb_week).visibility = View.VISIBLE
                    leftIndex = 4
                }
            }
            // Clearing first makes checking child 2 a real change even if it was already checked,
            // so the top listener always runs and reloads; the clear itself fires that listener
            // with -1, which its guard ignores.
            findViewById<RadioGroup>(R.id.gr_top_view).clearCheck()
            (findViewById<RadioGroup>(R.id.gr_top_view).getChildAt(2) as RadioButton).isChecked = true
            // The list stays hidden until a non-empty reply shows it again.
            findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
            mListData.clear()
        }
        // Sort key depends on the chosen period and the ranking category (leftIndex); a checked period (the left listener checks one too) loads from the first page
        findViewById<RadioGroup>(R.id.gr_top_view).setOnCheckedChangeListener { group, checkedId ->
            if (group.findViewById<RadioButton>(checkedId)?.isChecked != true) return@setOnCheckedChangeListener
            // Categories 2 and 3 have no week key and get an empty sort; their week button is
            // hidden by the left listener.
            leftParameter["sort"] = when(checkedId){
                R.id.rb_week -> {
                    when(leftIndex){
                        0 -> "zshits"
                        1 -> "zdhits"
                        4 -> "zhits"
                        else -> ""
                    }
                }
                R.id.rb_ranking_month -> {
                    when(leftIndex){
                        0 -> "yshits"
                        1 -> "ydhits"
                        2 -> "yticket"
                        3 -> "ycion"
                        4 -> "yhits"
                        else -> ""
                    }
                }
                R.id.rb_sum -> {
                    when(leftIndex){
                        0 -> "shits"
                        1 -> "dhits"
                        2 -> "ticket"
                        3 -> "cion"
                        4 -> "hits"
                        else -> ""
                    }
                }
                else->{""}
            }
            page = 1
            mListData.clear()
            // Empties the visible list at once rather than waiting for the reply.
            mAdapter.notifyDataSetChanged()
            initData()
        }
    }

    override fun click(v: View?, arg: Int) {
        // Only the back button is handled; it closes the screen.
        when(v!!.id) {
            R.id.top_back->{
                finish()
            }
        }
    }

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {

        // Resets pagejs to 0 so onLoadMore cannot report the end until this reply gives the new
        // page count.
        override fun onRefresh() {
            pull_state = true
            page = 1
            pagejs = 0
            initData()
        }

        override fun onLoadMore() {
            // Same end test as in success: if the server's last page is already loaded, shows a
            // no-more-content toast and turns load-more off instead of fetching.
            if (pagejs != 0 && page>= pagejs){
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).isLoadingMoreEnabled = false
            } else {
                page++
                initData()
            }
        }
    }

    /**
     * Row click handler; ignores positions beyond mListData, for example after the list was
     * cleared by a new sort, and passes the book's id plus the book itself as a Serializable
     * extra.
     */
    fun onBookClick() = object : OnRecyclerViewClickListener{
        override fun click(position: Int) {
            val intent = Intent(mActivity, BookContentActivity::class.java)
            if (mListData.size>position){
                intent.putExtra("id", mListData[position].id)
                intent.putExtra("book",mListData[position] as Serializable)
                startActivity(intent)
            }
        }
    }

}
