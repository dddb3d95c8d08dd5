/*
 * Shows a page where the user redeems a card code and sees a paged list of past redemptions.
 * initView wires the back and submit buttons, sets up the list before the adapter is attached,
 * fills the profile header and then loads the first page through initData. initData serves the
 * first load, load-more and redemption alike: it requests whatever `page` holds, appends the
 * results to mListData (the list the adapter reads), then adopts the server's page and pageJs so
 * onLoadMore can tell when to stop. A successful redemption clears the list and reloads it.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.ExchangeBean
import com.valretro.app.bean.VipBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.ExchangeRecordAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 卡密兑换
 */
class CamiloExchangeActivity : BaseActivity() {

    /**
     * Created in initView over mListData; callbacks dereference it with !!, so they rely on
     * initView having run.
     */
    var mAdapter: ExchangeRecordAdapter? = null
    /**
     * Page number sent to getPayCardList: 0 on the first load, replaced by the server's page on
     * success, raised by onLoadMore and stepped back on failure.
     */
    var page = 0
    /**
     * Page count last reported by the server; 0 means not yet known, and then loading more stays
     * allowed.
     */
    var pagejs = 0
    private var pull_state = false
    var total = 0
    /**
     * The same instance is handed to the adapter, so rows change by mutating it and calling
     * notifyDataSetChanged; reassigning it would detach it from the adapter.
     */
    var mListData: MutableList<ExchangeBean> = ArrayList()
    /**
     * Tapping a record row does nothing.
     */
    private var itemClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
        }
    }
    override fun getStateView(): View {
        return findViewById<View>(R.id.top_view_state)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every step there looks views up by id.
        setContentView(R.layout.activity_camilo_exchange)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "卡密兑换"

        val top_menu_view = findViewById<View>(R.id.top_menu_view)
        top_menu_view.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_sub_change).setOnClickListener(MyClick())

        // The layout manager and loading listener are installed before the adapter is attached.
        initRecycleView()
        mAdapter = ExchangeRecordAdapter(mActivity, mListData, 2, itemClick)
        val recyclerview = findViewById<SCRecyclerView>(R.id.recyclerview)
        recyclerview.setAdapter(mAdapter)
        // The header is filled only here; a redemption reloads the list but not these fields.
        setUserData()
        initData()
    }

    private fun setUserData() {
        //设置个人信息
        var iv_user_pic = findViewById<CircleImageView>(R.id.iv_user_pic)
        QUtils.loadImage(iv_user_pic, QUtils.getUser().pic)
        var tv_user_name = findViewById<TextView>(R.id.tv_user_name)
        tv_user_name.text = QUtils.getUser().nickname
        // The same variable is reused for the coin count and later for the VIP expiry text.
        tv_user_name = findViewById<TextView>(R.id.tv_gold_num)
        tv_user_name.text = "金币：" + QUtils.getUser().cion + "个"
        //vip状态进行设置
        if (QUtils.getUser().vip == 0) {
            findViewById<ImageView>(R.id.vip_state).setImageDrawable(
                getDrawable(
                    R.mipmap.icon_vip_no_open))
        } else {
            findViewById<ImageView>(R.id.vip_state).setImageDrawable(
                getDrawable(R.mipmap.icon_vip_open))
            tv_user_name = findViewById<TextView>(R.id.tv_vip_hint)
            tv_user_name.text = "到期时间：" + QUtils.getUser().viptime
        }

    }

    fun initData() {
        // Only the page is sent, e.g. {page=0} on the first load.
        var map = LinkedHashMap<String, Any?>();
        map.put("page", page)
        RClient.getImpl(mActivity).getPayCardList(map,object : ResponseCallBack<BaseBean<ExchangeBean>>() {
            override fun success(resultBean: BaseBean<ExchangeBean>?) {
                // Both the bean and its list are asserted non-null, so a null response throws
                // here. An empty page hides the list, shows the no-message view and turns off both
                // pull and load-more.
                if (resultBean!!.list!!.size > 0) {
                    mListData.addAll(resultBean.list!!)
                    mAdapter!!.notifyDataSetChanged()
                    val no_message = findViewById<ConstraintLayout>(R.id.no_message)
                    no_message.visibility = View.GONE
                    val recyclerview = findViewById<SCRecyclerView>(R.id.recyclerview)
                    recyclerview.visibility = View.VISIBLE
                } else {
                    val recyclerview = findViewById<SCRecyclerView>(R.id.recyclerview)
                    recyclerview.setLoadingMoreEnabled(false)
                    recyclerview.setPullRefreshEnabled(false)
                    val no_message = findViewById<ConstraintLayout>(R.id.no_message)
                    no_message.visibility = View.VISIBLE
                    val recyclerview2 = findViewById<SCRecyclerView>(R.id.recyclerview)
                    recyclerview2.visibility = View.GONE
                }
                // The server's page replaces the local counter, so the next onLoadMore increments
                // from the page the server confirmed.
                page = resultBean.page
                pagejs = resultBean.pageJs
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).refreshComplete()
                // This runs after either branch. Example: page=3, pageJs=3 turns load-more off;
                // pageJs=0 leaves it on.
                if (resultBean.pageJs != 0 && page >= resultBean.pageJs) {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
                } else {
                    findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
                }

            }
            // Shows the error and undoes the page++ from onLoadMore, so a retry asks for the same
            // page; page never goes below 0.
            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
                if (page > 0) page--
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
            }

        })
    }

    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        // Restarts from page 1 and empties the rows before requesting; initData then appends the
        // fresh page.
        override fun onRefresh() {
            page = 1
            pagejs = 0
            pull_state = true
            mListData.clear()
            initData()
        }

        override fun onLoadMore() {
            // Same stop rule as in initData: with a known page count and the last page already
            // loaded, no request is made.
            if (pagejs != 0 && page >= pagejs) {
                ToastUtils.showMessage(mActivity, "没有更多内容了")
                findViewById<SCRecyclerView>(R.id.recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(false)
            } else {
                // Advanced before the request; the fail callback rolls it back.
                page++
                initData()
            }
        }
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.recyclerview).setPullRefreshEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLoadingMoreEnabled(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.recyclerview).setLayoutManager(layoutManager)
    }

    /**
     * Reached through MyClick: back closes the page, and the submit button starts a redemption.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.tv_sub_change -> subChange()
        }
    }

    private fun subChange() {
        val et_pwd = findViewById<EditText>(R.id.et_pwd)
        val password = et_pwd.text.toString()
        // An empty field shows a prompt and sends nothing; text is not trimmed, so spaces are sent
        // as entered.
        if (password == "") {
            ToastUtils.showMessage(mActivity, "请输入卡密内容")
            return
        }
        val map = LinkedHashMap<String, Any?>();
        // The request names the type "card" and carries the entered code.
        map.put("type","card")
        map.put("card",password)
        RClient.getImpl(mActivity).getPaySend(map,object :ResponseCallBack<VipBean>(){
            override fun success(resultBean: VipBean?) {
                ToastUtils.showMessage(mActivity,"兑换成功")
                // On success the rows are cleared and redrawn empty before initData refills them.
                mListData.clear()
                mAdapter!!.notifyDataSetChanged()
                initData()
            }
            // On failure the entered code and the list are left as they were.
            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }


}
