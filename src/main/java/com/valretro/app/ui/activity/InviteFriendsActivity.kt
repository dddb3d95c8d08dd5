/*
 * Shows the invite-friends page: a banner naming a top inviter, a list of the user's own invites,
 * and buttons to share or copy an invite text. onCreate runs initView before initData. initView
 * wires the clicks, styles the panels and builds the list with its adapter, which initData's
 * success callback needs. initData fetches the share data once, with no parameters, and replaces
 * mData with the result. The rules dialog, share buttons and copy button all read whatever mData
 * holds when they are tapped.
 */
package com.valretro.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.InviteFriendBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.InviteAwardAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ShareUtil

/**
 * 描述：邀请好友
 */
class InviteFriendsActivity : BaseActivity() {
    /**
     * Starts as an empty bean so the adapter and the clicks have an object before the request
     * returns; initData swaps in the server's bean.
     */
    private var mData: InviteFriendBean = InviteFriendBean()
    private var mAdapter: InviteAwardAdapter? = null

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friends_activity)

        // The order matters: initData's success callback dereferences mAdapter, which
        // initRecycleView creates inside initView.
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_title).text = "邀请好友"
        findViewById<TextView>(R.id.top_right1_text).text = "活动规则"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_click_1).setOnClickListener(MyClick(1))
        findViewById<TextView>(R.id.tv_click_2).setOnClickListener(MyClick(2))
        findViewById<TextView>(R.id.tv_click_3).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_click_4).setOnClickListener(MyClick())

        findViewById<View>(R.id.top_menu_layout).setBackgroundColor(getColor(R.color.white))
        findViewById<View>(R.id.top_view_state).setBackgroundColor(getColor(R.color.white))
        findViewById<ConstraintLayout>(R.id.share_layout).background = QUtils.getGradientDrawable(mActivity, 4, R.color.white)
        findViewById<ConstraintLayout>(R.id.award_layout).background = QUtils.getGradientDrawable(mActivity, 4, R.color.white)
        findViewById<TextView>(R.id.line_1).background = QUtils.getGradientDrawable(mActivity, 5, R.color.color_ffdfd)
        findViewById<TextView>(R.id.line_2).background = QUtils.getGradientDrawable(mActivity, 5, R.color.color_ffdfd)
        findViewById<TextView>(R.id.top_invite_user).background = QUtils.getGradientDrawable(mActivity, 16, R.color.white)

        initRecycleView()
    }

    private fun initData() {
        RClient.getImpl(mActivity, false).getUserShare(LinkedHashMap(), object : ResponseCallBack<InviteFriendBean>() {
            override fun success(resultBean: InviteFriendBean?) {
                mData = resultBean!!
                // Only the first entry of list is shown, and an empty list leaves the banner
                // untouched.
                if (mData.list.size > 0) {
                    val userName = mData.list[0].nickname
                    val inviteNum = mData.list[0].nums
                    val reward = mData.list[0].vipday
                    val str = SpannableString("恭喜" + userName + "用户邀请" + inviteNum + "个好友，奖励" + reward + "天VIP")
                    val color = getColor(R.color.color_ee0)
                    // The span offsets follow the fixed Chinese pieces of the message: two
                    // characters before the name, four between name and count, and six between
                    // count and reward. Example: name Ann, count 12 and reward 30 put the name at
                    // 2 to 5, then pos1 = 2 + 3 + 4 = 9 puts 12 at 9 to 11, and pos2 = 9 + 2 + 6 =
                    // 17 puts 30 at 17 to 19.
                    str.setSpan(ForegroundColorSpan(color), 2, 2 + userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val pos1 = 2 + userName.length + 4
                    str.setSpan(ForegroundColorSpan(color), pos1, pos1 + inviteNum.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val pos2 = pos1 + inviteNum.toString().length + 6
                    str.setSpan(ForegroundColorSpan(color), pos2, pos2 + reward.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.top_invite_user).text = str
                }

                if (mData.my.size > 0) {
                    // Rows are appended into the adapter's own list instead of handing it the new
                    // bean's list, because the adapter was built from the empty starting bean.
                    mAdapter!!.mList!!.addAll(mData.my)
                    mAdapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.no_message).visibility = View.GONE
                } else {
                    // When the user has no invites, the list stays empty and a placeholder message
                    // is shown instead.
                    findViewById<TextView>(R.id.no_message).visibility = View.VISIBLE
                }
            }

            // Failures are ignored: no message is shown and mData keeps its previous value.
            override fun fail(msg: String?) {

            }

        })
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(mActivity).apply {
            orientation = RecyclerView.VERTICAL
        }

        findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        // The 15 dp item spacing is converted to pixels for the current screen density.
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(this, 15f), true))

        mAdapter = InviteAwardAdapter(mActivity, mData.my)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.top_right1_text -> GetDialog.checkRule(mActivity, mData.share_rules!!, "活动规则", 1)
            // The first three buttons share the same text and link, so which one was tapped does
            // not change what is shared.
            R.id.tv_click_1,
            R.id.tv_click_2,
            R.id.tv_click_3 -> {
                ShareUtil.shareText(mActivity, mData.share_text, mData.share_url)
            }
            // Copies only share_text to the clipboard, without share_url.
            R.id.tv_click_4 -> {
                val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val myClip = ClipData.newPlainText("Label", mData.share_text)
                myClipboard.setPrimaryClip(myClip)
                Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
