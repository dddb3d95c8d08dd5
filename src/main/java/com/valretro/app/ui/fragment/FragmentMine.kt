/*
 * Builds the user tab: a header with name, status line and picture, a horizontal strip of watch
 * history, and a four-column menu grid. Each menu entry is stored with a ready-made intent; taps
 * on entries flagged 1 go to login when the user is logged out. The header and history refresh on
 * every resume and when message 1007 reaches the handler registered as mine.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.SettingOption
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.*
import com.valretro.app.ui.adapter.MineAdapter
import com.valretro.app.ui.adapter.MineHistoryAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenUtils

/**
 * 我的：用户信息、观看历史、功能菜单（type 1 的选项需要登录）
 */
class FragmentMine : BaseFragment() {
    private val mHistoryList: MutableList<VideoBean> = ArrayList()
    private var mHistoryAdapter: MineHistoryAdapter? = null
    /**
     * Each pair holds a menu option and the intent its tap starts; positions match the grid
     * adapter because it is built from rows in the same order.
     */
    private val rows = ArrayList<Pair<SettingOption, Intent>>()

    override fun getLayout(): Int = R.layout.fragment_menu_mine

    /**
     * The intent is built once here, with the optional type extra; login becomes the third
     * SettingOption argument.
     */
    private fun row(icon: Int, name: String, cls: Class<*>, login: Int, type: String? = null) {
        val intent = Intent(mActivity, cls)
        if (type != null) intent.putExtra("type", type)
        rows.add(SettingOption(icon, name, login) to intent)
    }

    override fun initView(rootView: View) {
        // The status bar spacer gets the status bar height before the view is first laid out.
        rootView.findViewById<View>(R.id.top_view).layoutParams.height = ScreenUtils.getStateHeight()
        rootView.findViewById<View>(R.id.layout_user).setOnClickListener(MyClick())
        rootView.findViewById<View>(R.id.tv_history_more).setOnClickListener(MyClick())

        val history = rootView.findViewById<RecyclerView>(R.id.history_recycler)
        history.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        // The value the history adapter reports is passed on as videoId.
        mHistoryAdapter = MineHistoryAdapter(mActivity!!, mHistoryList, object : OnRecyclerViewClickListener {
            override fun click(vid: Int) {
                startActivity(Intent(mActivity, VideoDetailsActivity::class.java).putExtra("videoId", vid))
            }
        })
        history.adapter = mHistoryAdapter

        row(R.mipmap.icon_vip_open, "会员中心", VipCentreActivity::class.java, 1)
        row(R.mipmap.icon_vip_hint_3, "金币充值", VipPayActivity::class.java, 1, "icon")
        row(R.mipmap.icon_vip_hint_4, "签到福利", SigninWelfareActivity::class.java, 1)
        row(R.mipmap.icon_vip_hint_1, "邀请好友", InviteFriendsActivity::class.java, 1)
        row(R.mipmap.icon_vip_hint_2, "卡密兑换", CamiloExchangeActivity::class.java, 1)
        row(R.mipmap.icon_vip_hint_3, "金币兑换", ExchangeCenterActivity::class.java, 1)
        row(R.mipmap.icon_det_colect, "我的收藏", CollectRecordActivity::class.java, 1)
        row(R.mipmap.icon_comment_unselect, "我的评论", MineCommentActivity::class.java, 1)
        row(R.mipmap.icon_book_down_more, "阅读记录", FragmentReadRecord::class.java, 0)
        row(R.mipmap.icon_det_label, "购买记录", BuyRecordActivity::class.java, 1)
        row(R.mipmap.icon_star_selected, "我的月票", MineMonthlyActivity::class.java, 1)
        row(R.mipmap.icon_vod_magnify, "扫一扫", QrCodeActivity::class.java, 0)
        row(R.mipmap.icon_vod_feedback, "意见反馈", FeedbackEditActivity::class.java, 0)
        row(R.mipmap.icon_lock, "应用锁", AppLockActivity::class.java, 0)
        row(R.mipmap.icon_details_source, "关于我们", AboutActivity::class.java, 0)
        // These four entries share two activities and differ only by the type extra, book or
        // cartoon.
        row(R.mipmap.readbook_icon_more, "小说分类", ClassificationActivity::class.java, 0, "book")
        row(R.mipmap.readbook_icon_more, "漫画分类", ClassificationActivity::class.java, 0, "cartoon")
        row(R.mipmap.icon_ranking_1, "小说排行", RankingActivity::class.java, 0, "book")
        row(R.mipmap.icon_ranking_2, "漫画排行", RankingActivity::class.java, 0, "cartoon")
        val menu = rootView.findViewById<RecyclerView>(R.id.menu_recycler)
        // Nineteen entries in four columns fill four full rows and three cells of a fifth.
        menu.layoutManager = GridLayoutManager(mActivity, 4)
        menu.adapter = MineAdapter(mActivity!!, rows.map { it.first }, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                val (option, intent) = rows[position]
                // Login is checked at tap time against the current QUtils.user, so logging in
                // later opens the stored intent without rebuilding rows.
                startActivity(if (option.type == 1 && !QUtils.user.isLogin) Intent(mActivity, LoginActivity::class.java) else intent)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume makes the header follow a login or logout done on another page.
        refresh()
    }

    /** 用户信息与观看历史 */
    private fun refresh() {
        val user = QUtils.user
        // Returns without work if the view has not been created yet.
        val root = rootView ?: return
        root.findViewById<TextView>(R.id.tv_user_name).text = if (user.isLogin) user.nickname else "点击登录"
        root.findViewById<TextView>(R.id.tv_user_hint).text = when {
            !user.isLogin -> "登录后同步观看历史与收藏"
            // Example: a logged-in user with vip 1 sees the expiry from viptime; any other vip
            // value gets the invitation to subscribe.
            user.vip == 1 -> "VIP会员 到期：${user.viptime}"
            else -> "开通会员，免广告看全集"
        }
        QUtils.loadImage(root.findViewById<CircleImageView>(R.id.iv_user_pic), user.pic)
        root.findViewById<View>(R.id.layout_history).visibility = if (user.isLogin) View.VISIBLE else View.GONE
        // Logged-out users get no history request; the hidden strip keeps whatever list it last
        // showed.
        if (!user.isLogin) return
        val map = mutableMapOf<String, Any>("page" to 1)
        RClient.getImpl(mActivity!!, false).getWatchIndex(map, object : ResponseCallBack<BaseBean<VideoBean>>() {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                mHistoryList.clear()
                mHistoryList.addAll(resultBean!!.list!!)
                // The list is cleared and refilled in place, then passed to the adapter again.
                mHistoryAdapter!!.setListData(mHistoryList)
            }

            override fun fail(msg: String?) {}
        })
    }

    override fun dealMessage(msg: Message) {
        // A message with what 1007 sent to the mine handler redraws the header and history.
        if (msg.what == 1007) refresh()
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.layout_user -> startActivity(
                Intent(mActivity, if (QUtils.user.isLogin) UserInfoActivity::class.java else LoginActivity::class.java)
            )
            R.id.tv_history_more -> startActivity(Intent(mActivity, WatchHistoryActivity::class.java))
        }
    }

    /**
     * BaseFragment registers this fragment's handler under mine while its view exists, so
     * QUtils.handlers holds it by that key.
     */
    override fun addHandler(): String = "mine"
}
