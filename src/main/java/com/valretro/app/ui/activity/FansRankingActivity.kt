/*
 * Shows a fans ranking list for the book whose id arrives in the "bookId" intent extra, together
 * with the current user's gift count and rank. onCreate sets up the views through initView, then
 * calls initData. initData sends one paged request and appends the rows it gets back to mListData,
 * which the adapter shares. The refresh path and the radio group both reset page, pagejs and
 * mListData before calling initData again, so each refresh or scope switch starts over, while
 * load-more only advances page. showModule decides whether the request is limited to this book.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.GiftBaseBean
import com.valretro.app.bean.RankingBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.GiveBookRankingAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class FansRankingActivity : BaseActivity() {

    lateinit var mAdapter: GiveBookRankingAdapter
    private var mBookId = 0
    private val mType = 0
    var page = 0
    var pagejs = 0
    var total = 0
    var mListData: MutableList<RankingBean> = ArrayList()
    private var showModule = 1//0为全部 1为本书
    /**
     * Refresh drops every loaded row and reloads from page 1. Load-more shows the end-of-list
     * toast only when pagejs is known and page has reached it: page 3 with pagejs 3 shows the
     * toast, while page 2 requests page 3.
     */
    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {

            page = 1
            pagejs = 0
            mListData.clear()
            initData()

        }

        override fun onLoadMore() {
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(getApplicationContext(), "没有更多内容了")
            } else {
                page++
                initData()
            }
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fans_ranking_activity)
        initView()
        initData()
    }

    /**
     * 初始化UI
     */
    private fun initView() {
        val title = findViewById<TextView>(R.id.top_title)
        title.text = "粉丝排行榜"
        val textRanking = findViewById<TextView>(R.id.tv_ranking_text)
        textRanking.background = QUtils.getGradientDrawable(getMActivity(),2,R.color.white,1,R.color.theme_color)
        // Without a book id there is nothing to rank, so the activity closes and skips the rest of
        // the view setup.
        mBookId = intent.getIntExtra("bookId", 0)
        if (mBookId == 0) {
            finish()
            return
        }
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick(0))
        initRecycleView()
        // The adapter is built on mListData itself, so new rows appear only through addAll on that
        // list followed by notifyDataSetChanged.
        mAdapter = GiveBookRankingAdapter(getMActivity(), mListData, null)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = mAdapter

        val radioGroupRanking = findViewById<RadioGroup>(R.id.rg_ranking)
        radioGroupRanking.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    com.btys.app.R.id.rv_all_ranking -> {
                        showModule = 0
                        val radioBook = findViewById<RadioButton>(R.id.rv_book_ranking)
                        // Disabling the other option blocks a second scope switch while a request
                        // is pending. A successful response enables both buttons again.
                        radioBook.setEnabled(false)
                    }
                    com.btys.app.R.id.rv_book_ranking -> {
                        showModule = 1
                        val radioAll = findViewById<RadioButton>(R.id.rv_all_ranking)
                        radioAll.setEnabled(false)
                    }
                }
                // Rows from the old scope must be cleared before the reload, or they would mix
                // with the new ranking.
                page = 1
                pagejs = 0
                mListData.clear()
                initData()
            }
        })
        if (QUtils.getUser().isLogin) {
            val circleImageView = findViewById<CircleImageView>(R.id.iv_user_head)
            QUtils.loadImage(circleImageView, QUtils.getUser().pic)
        }
    }


    /**
     * 初始化列表样式
     */
    private fun initRecycleView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // A large view cache and a fixed size are set because the list is rebuilt wholesale with
        // notifyDataSetChanged rather than changed item by item.
        findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(getMActivity(), 15f), false))
    }

    /**
     * 获取数据
     */
    fun initData() {
        val map = LinkedHashMap<String, Any>()
        // The book id is sent only in book scope, so omitting "did" asks for the ranking across
        // all books.
        if (showModule == 1) {
            map["did"] = mBookId
        }
        map["type"] = mType
        map["page"] = page
        // Each page asks for up to 99 entries.
        map["size"] = 99
        RClient.getImpl(getMActivity(), false).getGiftFansHot(map, object : ResponseCallBack<GiftBaseBean<RankingBean>>() {

            override fun success(resultBean: GiftBaseBean<RankingBean>?) {
                // This non-null assertion throws if the callback is handed a null result.
                resultBean!!
                val radioAll = findViewById<RadioButton>(R.id.rv_all_ranking)
                radioAll.setEnabled(true)
                val radioBook = findViewById<RadioButton>(R.id.rv_book_ranking)
                radioBook.setEnabled(true)

                // A null or empty page hides the list and shows the no_message view. This also
                // happens on a load-more call, even when earlier rows are already held.
                if (resultBean.list != null && resultBean.list!!.size > 0) {
                    mListData.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_fans_num).text = resultBean.gift_num.toString()+""
                    // A rank of 0 is shown as "1000+" with the tv_ranking_text label. Any other
                    // rank, for example 12, is shown as "12", and the label turns INVISIBLE, so it
                    // still keeps its space in the layout.
                    if (resultBean.my_rank == 0) {
                        findViewById<TextView>(R.id.tv_ranking_text).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ranking_num).text = "1000+"
                    } else {
                        findViewById<TextView>(R.id.tv_ranking_text).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_ranking_num).text = resultBean.my_rank.toString() + ""
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                }
            }

            override fun fail(msg: String?) {

            }
        })
    }

    override fun click(v: View?, arg: Int) {
        // Only the back button is handled here. The non-null assertion throws if the view is null.
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
        }
    }

}
