/*
 * Shows a purchase screen that runs in one of two modes, chosen by the "type" extra: buying coins
 * ("icon") or opening a VIP membership (any other value). onCreate builds the views, then initData
 * asks the server for the offer list and the user's VIP state, and setShowData fills the shared
 * mVipList that the horizontal adapter draws. Tapping an offer stores its amount in rechargeNum,
 * and submitPay sends that amount with payType to get a payment URL, which opens in a web view. A
 * RESULT_OK return for request 2004 clears the list and reloads it.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.SettingOption
import com.valretro.app.bean.VipBaseBean
import com.valretro.app.bean.VipBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.MineAdapter
import com.valretro.app.ui.adapter.VipRechargeSelectAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class VipPayActivity : BaseActivity() {
    /**
     * Amount sent by submitPay: the offer's money in coin mode, its day count in VIP mode. It
     * stays 0 until an offer is tapped.
     */
    var rechargeNum: Int = 0
    private lateinit var settingList: List<SettingOption>
    private var mAdapter: MineAdapter? = null
    private lateinit var mVipAdapter: VipRechargeSelectAdapter
    /**
     * Shared by reference with mVipAdapter, so every change to it must be followed by a notify
     * call on the adapter.
     */
    private var mVipList: MutableList<VipBean> = ArrayList()
    /**
     * 0 means Alipay and any other value means WeChat Pay in submitPay. It is also used as the
     * child index checked in rg_layout.
     */
    var payType = 0
    /**
     * Set once in initView and read by the click handler, initData and submitPay to pick the coin
     * or VIP branch.
     */
    private var mType: String = ""


    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vip_pay_activity)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_right1_text).text = "充值记录"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_sub_pay).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.ali_hint).setOnClickListener(MyClick(0))
        findViewById<TextView>(R.id.weixin_hint).setOnClickListener(MyClick(1))
        // A missing extra becomes the text "null" here, which is not "icon", so the screen falls
        // back to VIP mode.
        mType = intent.getStringExtra("type").toString()
        if (mType == "icon") {
            findViewById<TextView>(R.id.top_title).text = "充值金币"
            findViewById<TextView>(R.id.tv_hint_2).text = "购买数量"
            findViewById<TextView>(R.id.tv_vip_hint).text = "金币： ${QUtils.getUser().cion}个"
            // The four perk tiles differ by mode only in their labels; the icons and ids are the
            // same in both lists.
            settingList = arrayListOf(
                SettingOption(R.mipmap.icon_vip_hint_1, "点播视频", 1),
                SettingOption(R.mipmap.icon_vip_hint_2, "兑换VIP", 2),
                SettingOption(R.mipmap.icon_vip_hint_3, "专项折扣", 3),
                SettingOption(R.mipmap.icon_vip_hint_4, "签到奖励", 4)
            )
        } else {
            findViewById<TextView>(R.id.top_title).text = "开通会员"
            findViewById<TextView>(R.id.tv_hint_2).text = "超值套餐"
            settingList = arrayListOf(
                SettingOption(R.mipmap.icon_vip_hint_1, "新人礼包", 1),
                SettingOption(R.mipmap.icon_vip_hint_2, "广告限免", 2),
                SettingOption(R.mipmap.icon_vip_hint_3, "专项折扣", 3),
                SettingOption(R.mipmap.icon_vip_hint_4, "签到奖励", 4)
            )
        }
        val gridLayoutManager = GridLayoutManager(mActivity, 4)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = gridLayoutManager
        // Perk tiles are display only; their click listener does nothing.
        mAdapter = MineAdapter(mActivity, settingList, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        val linearLayoutManager = LinearLayoutManager(mActivity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.vip_recyclerview).layoutManager = linearLayoutManager
        // The last argument tells the adapter which mode it is showing.
        mVipAdapter = VipRechargeSelectAdapter(mActivity, mVipList, vipClick, mType == "icon")
        findViewById<RecyclerView>(R.id.vip_recyclerview).adapter = mVipAdapter
    }

    /**
     * Created as a property initializer when the object is built, so it already exists when
     * initView hands it to the adapter. Example: an offer with money 30 and day 90 sets
     * rechargeNum to 90 in VIP mode and 30 in coin mode, and the button shows ¥30 in both.
     */
    var vipClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            if (mType == "icon")
                rechargeNum = mVipList[position].money
            else
                rechargeNum = mVipList[position].day

            findViewById<TextView>(R.id.tv_sub_pay).text = "确认支付：¥${mVipList[position].money}"
        }
    }

    private fun initData() {
        QUtils.loadImage(findViewById<CircleImageView>(R.id.iv_user_pic), QUtils.getUser().pic)
        findViewById<TextView>(R.id.tv_user_name).text = QUtils.getUser().nickname
        if (mType == "icon") {
            // Coin mode loads the coin price list and also shows the yuan-to-coin rate from the
            // response.
            RClient.getImpl(mActivity).getPayCion(mutableMapOf(), object :
                ResponseCallBack<VipBaseBean<VipBean>>() {
                override fun success(resultBean: VipBaseBean<VipBean>?) {
                    findViewById<TextView>(R.id.tv_hint_4).text = "1元等于${resultBean!!.rmbtocion}金币"
                    setShowData(resultBean)
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, "$msg")
                }
            })
        } else {
            RClient.getImpl(mActivity).getPayIndex(mutableMapOf(),
                object : ResponseCallBack<VipBaseBean<VipBean>>() {
                    override fun success(resultBean: VipBaseBean<VipBean>?) {
                        setShowData(resultBean)
                    }

                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity, "$msg")
                    }
                })
        }
    }

    /**
     * Turns on the VIP look only when vip is 1. It appends the server list rather than replacing
     * it, which is why onActivityResult clears mVipList before reloading. An empty list leaves the
     * pay button text unchanged.
     */
    fun setShowData(resultBean: VipBaseBean<VipBean>?) {
        if (resultBean!!.vip == 1) {
            findViewById<TextView>(R.id.tv_vip_hint).text = resultBean.viptime
            findViewById<TextView>(R.id.tv_vip_hint).setTextColor(getColor(R.color.color_ffb8))
            findViewById<TextView>(R.id.tv_user_name).setTextColor(getColor(R.color.color_e6b))
            findViewById<ImageView>(R.id.vip_state).setImageDrawable(getDrawable(R.mipmap.icon_vip_open))
        }
        if (resultBean.list!!.size > 0) {
            mVipList.addAll(resultBean.list!!)
            mVipAdapter.notifyDataSetChanged()
            // Only the price label shows the first offer; rechargeNum is set only by vipClick.
            findViewById<TextView>(R.id.tv_sub_pay).text = "确认支付：¥${mVipList[0].money}"
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.top_right1_text -> startActivity(Intent(mActivity, VipRechargeRecordActivity::class.java))
            R.id.ali_hint, R.id.weixin_hint -> {
                payType = arg
                // Checks child arg of rg_layout, so the radio buttons must be its first two
                // children, in Alipay then WeChat order.
                findViewById<RadioGroup>(R.id.rg_layout).check(findViewById<RadioGroup>(R.id.rg_layout).getChildAt(arg).id)
            }
            R.id.tv_sub_pay -> {
                submitPay()
            }
        }
    }

    /**
     * Builds the request from three values: payType, mType and rechargeNum. Coin mode sends the
     * amount under "cion" and VIP mode sends it under "day".
     */
    fun submitPay() {
        val query: MutableMap<String, Any> = mutableMapOf()
        query["paytype"] = if (payType == 0) "alipay" else "wxpay"
        if (mType == "icon") {
            query["type"] = "cion"
            query["cion"] = rechargeNum
        } else {
            query["day"] = rechargeNum
            query["type"] = "vip"
        }
        RClient.getImpl(mActivity).getPaySend(query, object : ResponseCallBack<VipBean>() {
            override fun success(resultBean: VipBean?) {
                // An empty payurl shows an error toast and stops; nothing opens.
                if (resultBean!!.payurl.isEmpty()) {
                    ToastUtils.showMessage(mActivity, "充值地址异常")
                } else {
                    val intent = Intent(mActivity, H5WebView::class.java)
                    val bundle = Bundle()
                    bundle.putString("url", resultBean.payurl)
                    // The title is added only when this activity's own title is not empty.
                    if (title != "") bundle.putString("title", "开通VIP")
                    intent.putExtra("data", bundle)
                    // Request code 2004 must match the check in onActivityResult, or a successful
                    // payment will not refresh the screen.
                    mActivity.startActivityForResult(intent, 2004)
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, "$msg")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 2004) {
            ToastUtils.showMessage(mActivity, "充值成功")
            // Clearing first stops setShowData from adding the reloaded offers after the old ones.
            mVipList.clear()
            initData()
        }
    }

}
