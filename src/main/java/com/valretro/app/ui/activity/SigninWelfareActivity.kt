/*
 * Shows a daily sign-in reward screen: it styles fixed views, asks the server for the user's
 * sign-in stats, then fills the counters, the submit button and two reward grids from the reply.
 * onCreate runs initView and then initData, and initData's success callback hands the same User
 * object to setShowList. A sign-in request (submitData) or a 2013 activity result (subTaskVod)
 * re-runs initData on success, so the counters and both grids are rebuilt from fresh data each
 * time.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.SignWelfareAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.RecyclerViewSpacesItemDecoration
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class SigninWelfareActivity :BaseActivity(){
    var mCion=0
    var mList: List<User.SignIn> = ArrayList()
    /**
     * Assigned only in setShowList, so reading either adapter before the first successful userInfo
     * reply throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapterTop:SignWelfareAdapter
    lateinit var mAdapterBot:SignWelfareAdapter

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, since every findViewById there would
        // otherwise return null.
        setContentView(R.layout.sigin_welfare_activity)
        initView()
        initData()
    }

    private fun initView(){
      var titleTv:TextView=findViewById(R.id.top_title)
        titleTv.setText("签到福利")
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        // click() below branches on the ids of these two views.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(MyClick())
        FontUtils.setTextBold(findViewById<TextView>(R.id.tv_submit))
        findViewById<View>(R.id.top_menu_layout).setBackgroundColor(mActivity.getColor(R.color.theme_color))
        findViewById<View>(R.id.top_view_state).setBackgroundColor(mActivity.getColor(R.color.theme_color))
        // Pill-shaped theme background with radius 25; initData swaps it for a grey one once the
        // user has signed in today.
        findViewById<TextView>(R.id.tv_submit).background=QUtils.getGradientDrawable(mActivity,25,R.color.theme_color)
        findViewById<ConstraintLayout>(R.id.left_layout).background=QUtils.getGradientDrawable(mActivity,10,R.color.white)
        findViewById<ConstraintLayout>(R.id.right_layout).background=QUtils.getGradientDrawable(mActivity,10,R.color.white)
        findViewById<ConstraintLayout>(R.id.rule_layout).background=QUtils.getGradientDrawable(mActivity,10,R.color.transparent80)
        // One map instance is shared by both grid decorations, giving 15 on the left and right of
        // each item.
        val spaceMap = HashMap<String, Int>()
        val decoration = 15
        spaceMap["left_decoration"] = decoration
        spaceMap["right_decoration"] = decoration
        findViewById<RecyclerView>(R.id.rv_one_layout).addItemDecoration(
                RecyclerViewSpacesItemDecoration(spaceMap)
        )
        findViewById<RecyclerView>(R.id.rv_two_layout).addItemDecoration(
                RecyclerViewSpacesItemDecoration(spaceMap)
        )
    }

    private fun initData(){
        // The request is sent with an empty parameter map.
        val params: Map<String?, String?> = LinkedHashMap<String?, String?>()
        RClient.getImpl(mActivity, false).userInfo(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                // resultBean is force-unwrapped, so a null successful body throws here.
                findViewById<TextView>(R.id.tv_continuous_num).text=resultBean!!.qdday.toString()
                findViewById<TextView>(R.id.tv_sum_num).text=resultBean.qdznum.toString()
                // Only a qdday of exactly 1 greys out and disables the button.
                if(resultBean.qdday==1){
                    findViewById<TextView>(R.id.tv_submit).text="今日已签到"
                    findViewById<TextView>(R.id.tv_submit).background=QUtils.getGradientDrawable(mActivity,25,R.color.color_99)
                    findViewById<TextView>(R.id.tv_submit).isClickable=false
                }else{
                    findViewById<TextView>(R.id.tv_submit).text="点击签到领取福利"
                }
                // Builds one line of rewards with two spaces before each value, e.g. cion values
                // 10 and 20 give "  10  20".
                var showStr=""
                val iterator = resultBean.qdlist!!.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    showStr=showStr+"  "+element.cion
                }
                findViewById<TextView>(R.id.tv_show_award).text=showStr
                setShowList(resultBean)
             }

            override fun fail(msg: String?) {}
        })
    }

    /**
     * Requires qdlist to hold at least four entries, or subList(0,4) throws. With seven entries,
     * days 1–4 fill a four-column grid and days 5–7 a three-column grid.
     */
    fun setShowList(data: User){
        // The first four days go into the top grid, the rest into the bottom grid
        val list1=data.qdlist!!.subList(0,4)
        val list2=data.qdlist!!.subList(4,data.qdlist!!.size)

        val manager1 = GridLayoutManager(mActivity, 4)
        manager1.orientation = GridLayoutManager.VERTICAL
        // The top grid receives qdnum unchanged.
        mAdapterTop = SignWelfareAdapter(mActivity, list1,data.qdnum)
        findViewById<RecyclerView>(R.id.rv_one_layout).setLayoutManager(manager1)
        findViewById<RecyclerView>(R.id.rv_one_layout).setAdapter(mAdapterTop)
        val manager2 = GridLayoutManager(mActivity, 3)
        manager2.orientation = GridLayoutManager.VERTICAL
        // The bottom grid's count is shifted by four so it lines up with its own items, e.g. qdnum
        // 6 becomes 2. A qdnum below 4 gives a negative value.
        mAdapterBot = SignWelfareAdapter(mActivity, list2,data.qdnum-4)
        findViewById<RecyclerView>(R.id.rv_two_layout).setLayoutManager(manager2)
        findViewById<RecyclerView>(R.id.rv_two_layout).setAdapter(mAdapterBot)
    }

    override fun click(v: View?, arg: Int) {
        // v is force-unwrapped, so a null view throws before any branch runs.
        when (v!!.getId()) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.tv_submit -> {
                Logger.i("signinWelfare","************************************")
                submitData()
            }
        }
    }

    fun submitData(){
        val params: Map<String, String> = LinkedHashMap<String, String>()
        // Unlike initData, this call passes true as the second getImpl argument.
        RClient.getImpl(mActivity, true)
            .userQuandao(params, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    ToastUtils.showMessage(mActivity,"签到成功！")
                    // Reloads the stats so the counters, the button state and both grids show the
                    // new sign-in.
                    initData()
                }

                override fun fail(msg: String?) {
                    // A null message is shown as the text "null", because toString on a null
                    // String? returns that.
                    ToastUtils.showMessage(mActivity, msg.toString())
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, so a cancelled video never reaches
        // subTaskVod.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Returned from the rewarded video task
                2013 -> subTaskVod()
            }
        }
    }

    /**
     * Posts userFanbei with empty parameters and ignores the reply body; on success it only
     * reloads the screen.
     */
    fun subTaskVod() {
        val params: Map<String, String> = LinkedHashMap()
        RClient.getImpl(mActivity, true)
            .userFanbei(params, object : ResponseCallBack<Any>() {
                override fun success(resultBean: Any?) {
                    initData()
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                }
            })
    }

}
