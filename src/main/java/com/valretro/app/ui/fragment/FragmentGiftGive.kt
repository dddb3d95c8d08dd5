/*
 * Shows a book's gift-reward ranking: a three-place podium, a paged list of lower ranks, the
 * book's own standing and, for a logged-in user, that user's rank. initView reads the book from
 * the host activity's intent and wires up the list, the month/all-time radio group and the two
 * buttons. It then fills the book header. Every load goes through initData, which sends the book
 * id, ranking type and page number. Its success callback fills the podium or appends rows through
 * setDataShow, then stores the server's page and total pages for onLoadMore. Switching the
 * ranking, or returning from the gift screen, clears the list and restarts from page 0.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.bean.GiftBaseBean
import com.valretro.app.bean.RankingBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.ui.activity.BookRankingActivity
import com.valretro.app.ui.activity.GiveGiftActivity
import com.valretro.app.ui.adapter.GiveBookRankingAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.ui.view.ScrollLinearLayoutManager
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

/**
@Description: 送礼-打赏
 */
class FragmentGiftGive() : BaseFragment() {
    /**
     * Stores the value in the fragment arguments rather than a field, so it is still there when
     * the framework recreates the fragment through the no-argument constructor.
     */
    constructor(mType: Int) : this() { arguments = Bundle().apply { putInt("mType", mType) } }
    /**
     * Read through requireArguments, so it throws if the fragment was created without arguments.
     */
    val mType get() = requireArguments().getInt("mType")
    override fun getLayout(): Int {
        return R.layout.give_ranking_layout
    }

    lateinit var mAdapter:GiveBookRankingAdapter
    /**
     * Page number of the next request; setDataShow reads it before the success callback replaces
     * it with the page the server reports.
     */
    var page:Int = 0
    /**
     * Total page count from the last response; while it is 0, onLoadMore keeps requesting.
     */
    var pagejs:Int = 0
    /**
     * Rows below the podium, handed to the adapter; code appends to it and then calls
     * notifyDataSetChanged, and it is cleared before each restart.
     */
    var mListData:MutableList<RankingBean> = ArrayList()
    private var req = false //判断 起始数据是否请求成功
    private var TAG = "FragmentGiftMonth"
    /**
     * Filled from the host activity's intent extras in initView, and later passed whole to the
     * gift screen.
     */
    private var mBook = Book()
    private var showIndex = 1 //0 全榜，1 月榜
    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<LinearLayout>(R.id.layout_ranking).background = QUtils.getGradientDrawable(mActivity!!, 4, R.color.color_ecf)
        rootView.findViewById<TextView>(R.id.tv_give_submit).background = QUtils.getGradientDrawable(mActivity!!, 14, R.color.theme_color)
        rootView.findViewById<TextView>(R.id.tv_user_ranking_hint).background = QUtils.getGradientDrawable(mActivity!!, 2, R.color.white, 1, R.color.theme_color)

        rootView.findViewById<TextView>(R.id.tv_book_name).text = "打赏"
        rootView.findViewById<LinearLayout>(R.id.layout_ranking).setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_give_submit).setOnClickListener(MyClick())
        // A missing bookId falls back to 0, which is then sent as the did parameter.
        mBook.id = activity!!.intent.getIntExtra("bookId", 0)
        mBook.pic = activity!!.intent.getStringExtra("pic").toString()
        mBook.name = activity!!.intent.getStringExtra("bookName").toString()
        // Scrolling is turned off on this layout manager; further pages still arrive through the
        // SCRecyclerView load-more listener.
        val layoutManager = ScrollLinearLayoutManager(mActivity)
        layoutManager.setScrollEnable(false)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        // mType = 2 is the adapter's own constructor argument, not this fragment's mType property.
        mAdapter = GiveBookRankingAdapter(mActivity!!, mListData, null, mType = 2)
        rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        QUtils.setBottomMargin(rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview))
        rootView!!.findViewById<RadioGroup>(R.id.rg_day).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Disabling the other button blocks a second switch while this request is in
                // flight; initData's success and fail callbacks re-enable both buttons.
                when (checkedId) {
                    R.id.rb_month_ranking -> {
                        showIndex = 1
                        rootView!!.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled = false
                    }
                    R.id.rv_all_ranking -> {
                        showIndex = 0
                        rootView!!.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled = false
                    }
                }
                // The list stays hidden until a request succeeds. Resetting page to 0 sends the
                // next response through the podium path of setDataShow.
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.GONE
                mListData.clear()
                page = 0
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                initData()
            }
        })
        initDetail()
    }
    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
        }

        override fun onLoadMore() {
            // Example: with pagejs 3 and page 3, the toast shows and load-more is switched off.
            // While pagejs is still 0 the check is skipped.
            if (pagejs != 0 && page >= pagejs) { // 页数已达到总页数
                ToastUtils.showMessage(mActivity!!,"没有更多内容了")
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            } else {
                // Incremented before the request, so initData sends the next page number.
                // setDataShow then sees page above 1 and appends rows instead of refilling the
                // podium.
                page++
                initData()
            }
        }
    }
    /**
     * Fills the header with the book picture (rounded corners of 4 on all sides) and its name,
     * replacing the title text set earlier in initView.
     */
    fun initDetail(){
        val ivPic = rootView!!.findViewById<ImageView>(R.id.iv_book_pic)
        QUtils.loadImage(ivPic, mBook.pic,GlideRoundedCornersTransform(mActivity, 4F, GlideRoundedCornersTransform.CornerType.ALL))

        rootView!!.findViewById<TextView>(R.id.tv_book_name).text = mBook.name
    }
    override fun initData() {
        // Pages 0 and 1 first reset the three podium slots to placeholders, so slots a short list
        // leaves empty show the default avatar and 0.
        if (page <= 1) showDefault() // 加载更多时前三名不变
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["did"] = mBook.id
        map["type"] = showIndex // 0全榜，1月榜
        map["page"] = page
        RClient.getImpl(mActivity!!).getGiftRewardHot(map, object :
            ResponseCallBack<GiftBaseBean<RankingBean>>() {
            override fun success(resultBean: GiftBaseBean<RankingBean>?) {
                req = true
                // Re-enables the ranking button that the radio group listener disabled.
                rootView!!.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled = true
                rootView!!.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled = true
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).visibility = View.VISIBLE

                // An empty page leaves the podium and list as they are, but page and pagejs are
                // still updated below.
                if (resultBean!!.list!!.size > 0) {
                    setDataShow(resultBean.list!!)
                }
                // The book's monthly coin total and standing are written only for the month
                // ranking; the all-time ranking leaves these views unchanged.
                if (showIndex == 1){
                    rootView!!.findViewById<TextView>(R.id.tv_money_num).text = "本月书币数"+resultBean.gift_num
                    // A positive gift_rank means the book is ranked. Otherwise the shortfall
                    // my_gift_poor is shown; for example, 50 gives "还差50书币上榜".
                    if (resultBean.gift_rank>0){
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).text ="本月排名第"+resultBean.gift_rank+"名"
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).setTextColor(mActivity!!.getColor(R.color.theme_color))
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).text = "已上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).setTextColor(mActivity!!.getColor(R.color.theme_color))
                    }else{
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).text = "还差"+resultBean.my_gift_poor+"书币上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).setTextColor(mActivity!!.getColor(R.color.color_99))
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).text = "未上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).setTextColor(mActivity!!.getColor(R.color.color_2f8))
                    }
                }
                // A logged-out user gets no personal row, because the bottom layout is hidden.
                if (QUtils.getUser().isLogin) {
                    QUtils.loadImage(rootView!!.findViewById<CircleImageView>(R.id.iv_user_head), QUtils.getUser().pic)
                    rootView!!.findViewById<TextView>(R.id.tv_user_give_num).text = "本月打赏"+resultBean.my_gift_num+"书币"
                    if (resultBean.my_rank>0){
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking).text = resultBean.my_rank.toString()
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking_hint).text = "已上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_user_distance_num).visibility = View.GONE
                    }else{
                        // An unranked user sees "1000+" as the rank, with the coin shortfall
                        // beside it; the distance view is hidden only in the ranked branch.
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking).text ="1000+"
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking_hint).text ="未上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_user_distance_num).text ="距离上榜还差"+resultBean.my_gift_poor+"书币"
                    }
                }else{
                    rootView!!.findViewById<ConstraintLayout>(R.id.bottom_layout).visibility = View.GONE
                }

                // The server's page replaces the local counter, so the next onLoadMore increments
                // from the page the server reports.
                page = resultBean.page
                pagejs = resultBean.pageJs
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
            }

            // On failure only the buttons are re-enabled; page, pagejs and the list keep their
            // values.
            override fun fail(msg: String?) {
                req = true
                rootView!!.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled = true
                rootView!!.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled = true
            }
        })
    }
    /**
     * Resets the three podium slots; the loop over 0..2 uses a when to pick each slot's name,
     * avatar and count views.
     */
    fun showDefault(){
        for (i in 0..2){
            when(i){
                0 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_one_name).text = "虚位以待"
                    rootView!!.findViewById<CircleImageView>(R.id.iv_one_head).setImageDrawable(mActivity!!.getDrawable(R.mipmap.icon_default_avatar))
                    rootView!!.findViewById<TextView>(R.id.tv_one_num).text = "0"
                }
                1 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_two_name).text = "虚位以待"
                    rootView!!.findViewById<CircleImageView>(R.id.iv_two_head).setImageDrawable(mActivity!!.getDrawable(R.mipmap.icon_default_avatar))
                    rootView!!.findViewById<TextView>(R.id.tv_two_num).text = "0"
                }
                2 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_three_name).text = "虚位以待"
                    rootView!!.findViewById<CircleImageView>(R.id.iv_three_head).setImageDrawable(mActivity!!.getDrawable(R.mipmap.icon_default_avatar))
                    rootView!!.findViewById<TextView>(R.id.tv_three_num).text = "0"
                }
            }
        }
    }
    fun setDataShow(list:MutableList<RankingBean>){
        // Example: a page-2 response of 10 rows adds all 10 to the list and leaves the podium
        // untouched.
        if (page > 1) { // 加载更多：整页进列表
            mListData.addAll(list)
            mAdapter.notifyDataSetChanged()
            return
        }
        // For page 0 or 1, rows 0 to 2 fill the podium slots in order and the rest go to the list.
        // For example, 10 rows give 3 podium entries and 7 list rows, while 2 rows fill only the
        // first two slots.
        for (i in 0 until list.size){
            val bean = list[i]
            when(i){
                0 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_one_name).text = bean.name
                    QUtils.loadImage(rootView!!.findViewById<CircleImageView>(R.id.iv_one_head), bean.pic)
                    rootView!!.findViewById<TextView>(R.id.tv_one_num).text = bean.num.toString()+"书币"
                }
                1 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_two_name).text = bean.name
                    QUtils.loadImage(rootView!!.findViewById<CircleImageView>(R.id.iv_two_head), bean.pic)
                    rootView!!.findViewById<TextView>(R.id.tv_two_num).text = bean.num.toString()+"书币"
                }
                2 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_three_name).text = bean.name
                    QUtils.loadImage(rootView!!.findViewById<CircleImageView>(R.id.iv_three_head), bean.pic)
                    rootView!!.findViewById<TextView>(R.id.tv_three_num).text = bean.num.toString()+"书币"
                }
                else -> {
                    // Reached only at index 3, so list.size is at least 4 here; the remaining rows
                    // are added in one call and the loop stops.
                    if (list.size>=3){
                        mListData.addAll(list.subList(3,list.size))
                    }
                    break
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.layout_ranking -> {//打开排行榜页面

                val intent = Intent(mActivity, BookRankingActivity::class.java)
                intent.putExtra("showIndex",3)
                startActivity(intent)
            }
            R.id.tv_give_submit -> { // 去打赏
                val intent = Intent(mActivity, GiveGiftActivity::class.java)
                intent.putExtra("showIndex", 1)
                // Passes the Book as a Serializable extra; the result returns to onActivityResult
                // under request code 1001.
                intent.putExtra("book",mBook as Serializable)
                intent.putExtra("source",1)
                startActivityForResult(intent,1001)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the gift screen, whatever its result code, clears the list and refetches
        // the current ranking from page 0.
        if (requestCode == 1001){
            mListData.clear()
            page = 0
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
            initData()
        }
    }
}
