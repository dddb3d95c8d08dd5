/*
 * Lets a signed-in reader spend either monthly tickets (showIndex 0) or coins (showIndex 1) on the
 * book passed in the intent. initData loads the matching option list into the grid and then
 * getDetails refreshes the book, whose balances and monthly rank setShowData writes to the panel.
 * Tapping a grid cell stores its position in optIndex. Submit checks login, the selection and the
 * balance before calling subTicketAdd or subRewardAdd, and each success calls getDetails again so
 * the figures update. Switching tabs reloads everything and clears the selection.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.Book
import com.valretro.app.bean.GiftBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.GiftShowAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.ui.view.MyRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/**
 * 投票打赏
 */
class GiveGiftActivity : BaseActivity() {

    /**
     * 投票的
     * modeType==1 投票 2打赏
     * showIndex ==0 投票 1 打赏
     */
    private var mGiftList: MutableList<GiftBean> = ArrayList()
    /**
     * Replaced in initView by the intent's book, and later by each getDetails result, so submit
     * checks use the most recently fetched balances.
     */
    private var mBook: Book = Book()
    private var showIndex: Int = 0
    /**
     * Starts at 0, so the first option counts as chosen on submit until the user taps another cell
     * or switches tabs, which sets it to -1.
     */
    private var optIndex = 0
    private lateinit var mAdapter: GiftShowAdapter
    private var TAG:String = "GiveGiftActivity"
    private var source = 0//等于1 时更多排行直接关闭

    /**
     * Keeps the adapter's highlighted cell and optIndex in step; submit reads only optIndex.
     */
    var itemClick = OnRecyclerViewClickListener {
        mAdapter.setOptIndex(it)
        optIndex = it
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.give_gift_layout)
        initView()
        initData()
    }

    override fun getStateView(): View? {
        return null
    }

    private fun initView() {
        // The "book" extra is required, because casting a missing extra to a non-null Book throws.
        mBook = intent.getSerializableExtra("book") as Book
        showIndex = intent.getIntExtra("showIndex", 0)
        source = intent.getIntExtra("source", 0)

        findViewById<TextView>(R.id.top_view_click).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_give_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_gold).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_more_ranking).setOnClickListener(MyClick())

        findViewById<ConstraintLayout>(R.id.bottom_layout).background = QUtils.getGradientDrawable(mActivity, 10, R.color.white)
        findViewById<RelativeLayout>(R.id.schedule_layout).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_fff2)
        findViewById<TextView>(R.id.tv_month_hint).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_ff9)
        findViewById<TextView>(R.id.tv_give_submit).background = QUtils.getGradientDrawable(mActivity, 3, R.color.theme_color)

        // Lays the options out four per row.
        var manager = GridLayoutManager(mActivity, 4)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<MyRecyclerView>(R.id.recyclerview).layoutManager = manager
        QUtils.setBottomMargin(findViewById<MyRecyclerView>(R.id.recyclerview), 24f)
        mAdapter = GiftShowAdapter(mActivity, mGiftList, itemClick)
        findViewById<MyRecyclerView>(R.id.recyclerview).adapter = mAdapter

        // The tab is picked by child position, so showIndex must be 0 or 1. It is checked before
        // the listener is attached, so this first check does not trigger a second initData after
        // onCreate.
        findViewById<RadioGroup>(R.id.rg_layout).check(findViewById<RadioGroup>(R.id.rg_layout).getChildAt(showIndex).id)
        findViewById<RadioGroup>(R.id.rg_layout).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_monthly -> {
                    showIndex = 0
                    initData()
                    findViewById<TextView>(R.id.tv_give_submit).text = "投票"
                    findViewById<TextView>(R.id.tv_month_hint).text = "本月投票"
                }
                R.id.rb_give -> {
                    showIndex = 1
                    initData()
                    findViewById<TextView>(R.id.tv_give_submit).text = "打赏"
                    findViewById<TextView>(R.id.tv_month_hint).text = "本月打赏"
                }
            }
            // Resetting to -1 forces a new choice, because a position from the previous tab's list
            // could point at a different option.
            mAdapter.setOptIndex(-1)
            optIndex = -1
        }
    }

    fun getDetails(){
        var params = LinkedHashMap<String, Any?>()
        params["id"] = mBook.id
        RClient.getImpl(mActivity).bookInfo(params, object : ResponseCallBack<Book>() {
            override fun success(resultBean: Book?) {
                // Overwrites the whole book, so fields from the intent that the server omits are
                // not kept.
                mBook = resultBean!!
                setShowData()
            }

            override fun fail(msg: String?) {
                Logger.i(TAG, "出错 $msg")
            }
        })
    }

    fun initData(){
        // Cleared before the request is sent. If the request fails, the list stays empty, and
        // submit then answers "请选择" because no position is in range.
        mGiftList.clear()
        var params = LinkedHashMap<String,Any?>()
        // The server returns ticket options for the vote tab and gift options for the reward tab.
        params["type"] = if (showIndex==0)"ticket" else "gift"
        RClient.getImpl(mActivity).getGiftIndex(params,object : ResponseCallBack<BaseBean<GiftBean>>(){
            override fun success(resultBean: BaseBean<GiftBean>?) {
                mGiftList.addAll(resultBean!!.list!!)
                // Reads showIndex when the response arrives, not when the request was sent.
                if (showIndex == 0){
                    mAdapter.moduleType = GiftShowAdapter.TYPE_MONTH
                }else{
                    mAdapter.moduleType = GiftShowAdapter.TYPE_GIVE
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun fail(msg: String?) {
                Logger.i("tag","$msg")
            }
        })

        // Runs straight after the gift request is sent, without waiting for it. The two responses
        // can arrive in either order and each updates its own part of the screen.
        getDetails()
    }

    /**
     * 设置打赏或者投票的相关信息
     */
    fun setShowData(){
        // In the reward tab the coin balance and coin rank are shown and the earn-coins link is
        // visible. The vote tab shows tickets and hides that link while keeping its space.
        if (showIndex == 1){
            findViewById<TextView>(R.id.tv_book_num).text = "书币${mBook.user.cion}"
            findViewById<TextView>(R.id.tv_give_num).text = mBook.ycion.toString()
            findViewById<TextView>(R.id.tv_get_gold).visibility = View.VISIBLE
            // A rank of "0" means the book is unranked, so the shortfall is shown instead. For
            // example, a rank of "0" with a shortfall of 50 shows the unranked hint, "50", and the
            // coins-to-rank suffix.
            if (mBook.cion_rank_month == "0"){
                findViewById<TextView>(R.id.tv_ranking_hint).text = "排名未上榜   还差"
                findViewById<TextView>(R.id.tv_ranking_text).text = "${mBook.cion_poor_month}"
                findViewById<TextView>(R.id.tv_ranking_user).text = "书币上榜"
            }else{
                findViewById<TextView>(R.id.tv_ranking_hint).text = "排名 "
                findViewById<TextView>(R.id.tv_ranking_text).text = "${mBook.cion_rank_month}"
                findViewById<TextView>(R.id.tv_ranking_user).text =""
            }
        }else{
            findViewById<TextView>(R.id.tv_book_num).text = "月票${mBook.user.ticket}"
            findViewById<TextView>(R.id.tv_give_num).text = mBook.yticket.toString()
            findViewById<TextView>(R.id.tv_get_gold).visibility = View.INVISIBLE
            if (mBook.ticket_rank_month == "0"){
                findViewById<TextView>(R.id.tv_ranking_hint).text = "排名未上榜   还差"
                findViewById<TextView>(R.id.tv_ranking_text).text = "${mBook.ticket_poor_month}"
                findViewById<TextView>(R.id.tv_ranking_user).text = "票上榜"
            }else{
                findViewById<TextView>(R.id.tv_ranking_hint).text = "排名 "
                findViewById<TextView>(R.id.tv_ranking_text).text = "${mBook.ticket_rank_month}"
                findViewById<TextView>(R.id.tv_ranking_user).text =""
            }
        }
    }

    /**
     * Only a dialog result of 1 opens the sign-in welfare screen; any other value just dismisses
     * it.
     */
    var toWelfareClick = GetDialog.OnClick {
        if (it == 1) {
            var intent = Intent(mActivity,SigninWelfareActivity::class.java)
            startActivity(intent)
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_view_click -> {
                finish()
            }
            //投票或者打赏
            R.id.tv_give_submit -> {
                // Logged-out users are sent to login, and this screen closes so it reloads fresh
                // when reopened.
                if (!QUtils.getUser().isLogin) {
                    GetDialog.showMessageWindow(mActivity, "未登录，前往登录", "前往") {
                        startActivity(Intent(mActivity, LoginActivity::class.java))
                        finish()
                    }
                    return
                }
                // For example, with 8 options and optIndex -1 after a tab switch, the range 0..7
                // rejects it and a prompt is shown.
                if (optIndex in mGiftList.indices) {
                    var item = mGiftList[optIndex]
                    if (showIndex == 1) {
                        //余额不足
                        if (mBook.user.cion == "0") {
                            GetDialog.showMessageWindow(mActivity, "额度不足 请前往任务中心做任务", "前往", toWelfareClick)
                        } else {
                            // A reward sends the chosen gift's id, while a vote at 211 sends the
                            // option's num.
                            subRewardAdd(item.id)//付费
                        }
                    } else {
                        //余额 不足
                        if (mBook.user.ticket == "0") {
                            ToastUtils.showMessage(mActivity, "月票不足")
                        } else {
                            subTicketAdd(item.num)//投票
                        }
                    }
                } else {
                    ToastUtils.showMessage(mActivity, "请选择")
                }
            }

            //更多排行
            R.id.tv_more_ranking -> {
                // With source 1 this button only closes the screen, without opening the ranking
                // screen.
                if (source == 1){
                    finish()
                }else{
                    var intent = Intent(mActivity, GiveRankingActivity::class.java)
                    // The ranking screen gets the current tab index plus the book's id, cover and
                    // name.
                    intent.putExtra("type",showIndex)
                    intent.putExtra("bookId",mBook.id)
                    intent.putExtra("pic",mBook.pic)
                    intent.putExtra("bookName",mBook.name)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * 打赏
     */
    fun subRewardAdd(gid: Int) {
        var params = LinkedHashMap<String, Any>()
        // did is the book id and gid the chosen gift id.
        params["did"] = mBook.id
        params["gid"] = gid
        RClient.getImpl(mActivity).getGiftRewardAdd(params, object : ResponseCallBack<GiftBean>() {
            override fun success(resultBean: GiftBean?) {
                ToastUtils.showMessage(mActivity, "打赏成功")
                // Refetching the book updates the coin balance and rank shown.
                getDetails()
            }

            override fun fail(msg: String?) {
                // Only failure messages containing "不足" get a dialog; all other failures are
                // ignored silently.
                if (msg?.contains("不足") == true)
                    GetDialog.showMessageWindow(mActivity, "额度不足 请前往任务中心做任务", "前往", toWelfareClick)
            }
        })
    }

    /**
     * 赠送
     */
    fun subTicketAdd(num: Int) {
        var params = LinkedHashMap<String, Any>()
        params["did"] = mBook.id
        params["num"] = num
        // sid is always sent as 1.
        params["sid"] = 1
        RClient.getImpl(mActivity).getGiftTicketAdd(params, object : ResponseCallBack<GiftBean>() {
            override fun success(resultBean: GiftBean?) {
                ToastUtils.showMessage(mActivity, "赠送成功")
                // Refetching the book updates the ticket balance and rank shown.
                getDetails()
            }

            override fun fail(msg: String?) {
                // As with rewards, only a "不足" failure is answered, by offering the task centre.
                if (msg?.contains("不足") == true)
                    GetDialog.showMessageWindow(mActivity, "额度不足 请前往任务中心做任务", "前往", toWelfareClick)
            }
        })
    }
}
