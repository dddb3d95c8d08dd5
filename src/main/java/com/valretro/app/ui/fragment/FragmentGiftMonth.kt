/*
 * Shows a book's monthly-ticket gift ranking: a top-three podium, a paged list of further givers,
 * the book's own totals and rank, and the signed-in user's gift count and rank. initView reads the
 * book from the host activity's intent, wires the list and the two ranking tabs, then initData
 * requests one page from getGiftTicketHot with the book id, ranking type and page. On success,
 * setDataShow puts the first page on the podium and the rest into mListData, while later pages are
 * appended whole. The page and pagejs values from the response drive onLoadMore. Switching tabs or
 * returning from the gift screen clears the list, resets page to 0 and fetches again.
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

class FragmentGiftMonth() : BaseFragment() {
    /**
     * Arguments, not a field, hold mType so the value survives the framework recreating the
     * fragment through the no-argument constructor.
     */
    constructor(mType: Int) : this() { arguments = Bundle().apply { putInt("mType", mType) } }
    /**
     * Read on each access; requireArguments throws if the fragment was built with the no-argument
     * constructor and never given arguments, and a missing key yields 0.
     */
    val mType get() = requireArguments().getInt("mType")

    /**
     * Page sent with the next request; 0 means a fresh load, and after each success it is replaced
     * by the page the server reports.
     */
    var page: Int = 0
    /**
     * Page count from the last response; it is 0 before any response, which onLoadMore treats as
     * more pages being available.
     */
    var pagejs: Int = 0
    private var TAG: String = "FragmentGiftMonth"
    private var mBook: Book = Book()
    /**
     * Backing list for mAdapter, holding ranking entries from the fourth one on, since the top
     * three go to the podium views instead.
     */
    var mListData: MutableList<RankingBean> = ArrayList()
    lateinit var mAdapter:GiveBookRankingAdapter
    /**
     * Ranking type sent as type: 1 for rb_month_ranking (the default), 0 for rv_all_ranking.
     */
    private var showIndex: Int = 1
    private var req = false

    override fun initView(rootView: View) {
        super.initView(rootView)
        val layout_ranking = rootView.findViewById<LinearLayout>(R.id.layout_ranking)
        layout_ranking.background =
            QUtils.getGradientDrawable(mActivity!!, 4, R.color.color_ecf)
        val tv_give_submit = rootView.findViewById<TextView>(R.id.tv_give_submit)
        tv_give_submit.background =
            QUtils.getGradientDrawable(mActivity!!, 14, R.color.theme_color)
        val tv_user_ranking_hint = rootView.findViewById<TextView>(R.id.tv_user_ranking_hint)
        tv_user_ranking_hint.background =
            QUtils.getGradientDrawable(
                mActivity!!,
                2,
                R.color.white,
                1,
                R.color.theme_color
            )

        val tv_book_name = rootView.findViewById<TextView>(R.id.tv_book_name)
        tv_book_name.text="月票"
        // 从上个页面传递过来的数据
        mBook.id = activity!!.intent.getIntExtra("bookId", 0)
        mBook.pic = activity!!.intent.getStringExtra("pic").toString()
        mBook.name = activity!!.intent.getStringExtra("bookName").toString()

        rootView.findViewById<LinearLayout>(R.id.layout_ranking).setOnClickListener(
            MyClick()
        )
        rootView.findViewById<TextView>(R.id.tv_give_submit).setOnClickListener(
            MyClick()
        )
        val layoutManager = ScrollLinearLayoutManager(mActivity)
        layoutManager.setScrollEnable(false)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // Only load-more is active: onRefresh is empty and pull refresh is off, so paging runs
        // solely through loadingListener.onLoadMore.
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(
            loadingListener)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(
            false)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        mAdapter = GiveBookRankingAdapter(
            mActivity!!,
            mListData,
            null,
            1
        )
        rootView.findViewById<SCRecyclerView>(R.id.recyclerview).adapter = mAdapter
        QUtils.setBottomMargin(rootView.findViewById<SCRecyclerView>(R.id.recyclerview))

        // Picking a tab disables the other radio button until the request ends; success and fail
        // in initData both re-enable them, so the tab cannot be switched while a load is pending.
        rootView.findViewById<RadioGroup>(R.id.rg_day).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rv_all_ranking -> {
                        showIndex = 0
                        rootView.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled=false
                    }
                    R.id.rb_month_ranking -> {
                        showIndex = 1
                        rootView.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled=false
                    }
                }

                // Resets to a fresh first load: the list stays hidden until success shows it, page
                // 0 makes initData put the podium placeholders back, and load-more is re-enabled
                // in case the previous tab had reached its last page.
                rootView.findViewById<SCRecyclerView>(R.id.recyclerview).visibility=View.GONE
                mListData.clear()
                page = 0
                rootView.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                initData()
            }
        })

        // Runs after mBook is filled from the intent, so the cover and name come from it; it also
        // replaces the text set on tv_book_name above.
        initDetail()
    }

    fun initDetail() {
        QUtils.loadImage(
            rootView!!.findViewById<ImageView>(R.id.iv_book_pic),
            mBook.pic,
            GlideRoundedCornersTransform(
                mActivity,
                4f,
                GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        rootView!!.findViewById<TextView>(R.id.tv_book_name).text = mBook.name
    }



    /**
     * Fetches one page for the current book, showIndex and page; a page of 0 or 1 first resets the
     * podium so names from the other tab do not linger.
     */
    override fun initData() {
        if (page <= 1) showDefault() // 加载更多时前三名不变
        val params = LinkedHashMap<String, Any>()
        params["did"] = mBook.id
        params["type"] = showIndex
        params["page"] = page
        RClient.getImpl(mActivity!!).getGiftTicketHot(params, object : ResponseCallBack<GiftBaseBean<RankingBean>>(){
            override fun success(resultBean: GiftBaseBean<RankingBean>?) {
                req = false
                // Re-enables both tabs that the radio listener disabled.
                rootView!!.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled=true
                rootView!!.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled=true

                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).visibility=View.VISIBLE
                // A null result or null list throws here because of !!; an empty list leaves the
                // podium on its placeholders and mListData untouched.
                if(resultBean!!.list!!.size>0){
                    rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).visibility=View.VISIBLE
                    setDataShow(resultBean.list!!)
                }

                // Book totals and rank are written only for the monthly tab; with showIndex 0
                // these views keep whatever the last monthly response put there.
                if(showIndex==1){
                    rootView!!.findViewById<TextView>(R.id.tv_money_num).text =
                        "本月月票数" + resultBean.gift_num
                    // A positive gift_rank means the book is ranked; 0 or less shows instead how
                    // many tickets it still lacks, taken from my_gift_poor.
                    if(resultBean.gift_rank>0){
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).text =
                            "本月排名第" + resultBean.gift_rank + "名"
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).setTextColor(
                            mActivity!!.getColor(
                                R.color.theme_color
                            )
                        )
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).text = "已上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).setTextColor(
                            mActivity!!.getColor(
                                R.color.theme_color
                            )
                        )
                    }else{
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).text =
                            "还差" + resultBean.my_gift_poor + "票上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_distance_num).setTextColor(mActivity!!.getColor(R.color.color_99))
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).text = "未上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_book_ranking).setTextColor(
                            mActivity!!.getColor(
                                R.color.color_2f8
                            )
                        )
                    }
                }

                // A user rank above 0 shows the number; otherwise the text 1000+ and the shortfall
                // are shown. Signed-out users get the whole bottom_layout hidden.
                if(QUtils.user.isLogin){
                    QUtils.loadImage(rootView!!.findViewById<CircleImageView>(R.id.iv_user_head),QUtils.user.pic)
                    rootView!!.findViewById<TextView>(R.id.tv_user_give_num).text="本月赠送"+resultBean.my_gift_num+"票"

                    if(resultBean.my_rank>0){
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking).text =resultBean.my_rank.toString()
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking_hint).text ="已上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_user_distance_num).visibility = View.GONE
                    }else{
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking).text ="1000+"
                        rootView!!.findViewById<TextView>(R.id.tv_user_ranking_hint).text ="未上榜"
                        rootView!!.findViewById<TextView>(R.id.tv_user_distance_num).text =
                            "距离上榜还差" + resultBean.my_gift_poor + "票"
                    }
                }else{
                    rootView!!.findViewById<ConstraintLayout>(R.id.bottom_layout).visibility=View.GONE
                }

                // Updated after setDataShow, so setDataShow saw the page that was requested, not
                // the one returned. For example, a first request with page 0 that returns page 1
                // makes the next onLoadMore ask for page 2, which setDataShow then appends whole.
                page=resultBean.page
                pagejs=resultBean.pageJs

                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
            }
            // On failure page and pagejs stay as they were, so page keeps any increment onLoadMore
            // made, and only the tabs are re-enabled.
            override fun fail(msg: String?) {
                req = true
                rootView!!.findViewById<RadioButton>(R.id.rv_all_ranking).isEnabled=true
                rootView!!.findViewById<RadioButton>(R.id.rb_month_ranking).isEnabled=true
            }
        })
    }

    /**
     * Splits one response page between the podium views and mListData, depending on the page that
     * was requested.
     */
    fun setDataShow(list:List<RankingBean>) {
        if (page > 1) { // 加载更多：整页进列表
            mListData.addAll(list)
            mAdapter.notifyDataSetChanged()
            return
        }
        // First-page example: with 10 entries, entries 0 to 2 go on the podium, then at index 3
        // the else branch appends the 7 entries from index 3 on and breaks. With 3 or fewer
        // entries the loop never reaches else and mListData gets nothing.
        for (index in 0 until list.size) {
            val resultBean = list[index]
            when (index) {
                0 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_one_name).text = resultBean.name
                    QUtils.loadImage(
                        rootView!!.findViewById<CircleImageView>(R.id.iv_one_head),
                        resultBean.pic
                    )
                    rootView!!.findViewById<TextView>(R.id.tv_one_num).text = resultBean.num.toString()+"月票"
                }
                1 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_two_name).text = resultBean.name
                    QUtils.loadImage(
                        rootView!!.findViewById<CircleImageView>(R.id.iv_two_head),
                        resultBean.pic
                    )
                    rootView!!.findViewById<TextView>(R.id.tv_two_num).text = resultBean.num.toString()+"月票"
                }
                2 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_three_name).text = resultBean.name
                    QUtils.loadImage(
                        rootView!!.findViewById<CircleImageView>(R.id.iv_three_head),
                        resultBean.pic
                    )
                    rootView!!.findViewById<TextView>(R.id.tv_three_num).text = resultBean.num.toString()+"月票"
                }
                else -> {
                    // entries past the top three go to the list below
                    if(list.size>=3){
                        // Reached only at index 3, so the list has at least 4 entries and
                        // subList(3, size) is never empty.
                        mListData.addAll(list.subList(3, list.size))
                    }
                    break
                }
            }
        }

        // Notifies the adapter even when nothing was added, so a list cleared before this load is
        // redrawn.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Puts the placeholder name, the default avatar and a count of 0 on all three podium slots.
     */
    fun showDefault(){
        for (index in 0..2) {
            when (index) {
                0 -> {
                    rootView!!.findViewById<TextView>(R.id.tv_one_name).text ="虚位以待"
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
    private val loadingListener: SCRecyclerView.LoadingListener = object :
        SCRecyclerView.LoadingListener {
        override fun onRefresh() {

        }

        override fun onLoadMore() {
            // A pagejs of 0 means no total is known yet, so loading continues; otherwise it
            // continues while page is below pagejs. Example: page 2 with pagejs 3 requests page 3,
            // while page 3 with pagejs 3 shows the no-more toast and turns load-more off until a
            // tab switch or gift return turns it back on.
            if (pagejs==0||page < pagejs) {
                page++
                initData()
            } else {
                ToastUtils.showMessage(mActivity!!, "没有更多内容了")
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.give_ranking_layout
    }

    /**
     * Handles the taps on layout_ranking and tv_give_submit registered in initView; v must be
     * non-null because of !!.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.layout_ranking -> {
                val mIntent = Intent(mActivity, BookRankingActivity::class.java)
                mIntent.putExtra("showIndex", 2)
                startActivity(mIntent)
            }
            R.id.tv_give_submit -> {
                val intent = Intent(mActivity, GiveGiftActivity::class.java)
                intent.putExtra("showIndex", 0)
                // The cast throws unless Book implements Serializable.
                intent.putExtra("book",mBook as Serializable)
                intent.putExtra("source", 1)
                // Request code 1002 is matched in onActivityResult to reload the ranking after the
                // gift screen closes.
                startActivityForResult(intent, 1002)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads from page 0 for any result code, cancel included, so the podium, book totals and
        // user rank reflect any gifts sent there.
        if (requestCode == 1002) {
            mListData.clear()
            page = 0
            rootView!!.findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
            initData()
        }
    }

}
