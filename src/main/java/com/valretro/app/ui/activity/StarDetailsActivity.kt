/*
 * Shows a star's profile header above a ViewPager of tabs: a fixed material fragment followed by
 * one video fragment per category from the server. onCreate builds the views and reads sid from
 * the intent. Only when sid is non-zero does it issue two independent requests: getModuleData
 * fills listFragment and the RadioGroup tabs, and initData fills the header and mStar. The
 * RadioGroup and ViewPager listeners keep the checked button and the visible page in step.
 * initView adds the material fragment, so it must run before getModuleData for that fragment to be
 * page 0.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.viewpager.widget.ViewPager

import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.StarBean
import com.valretro.app.bean.TypeBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.CommonFragmentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.fragment.FragmentStarMaterial
import com.valretro.app.ui.fragment.FragmentStarVideoType
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ShareUtil
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils
import com.valretro.app.utils.ViewUtils

import kotlinx.android.synthetic.main.activity_star_details.*

class StarDetailsActivity : BaseActivity() {

    // A value of 0 is treated as missing, so valid ids must be non-zero.
    var sid = 0
    private var indexPage = 0
    // Fragment order must match tab label order; index 0 is the material page.
    private val listFragment: MutableList<BaseFragment> = ArrayList()

    // Starts as an empty StarBean, so sharing before initData returns uses that bean's default
    // share fields.
    var mStar: StarBean = StarBean()

    override fun getStateView(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_star_details)
        StatusBarUtil.setStatusTextColor(false, this)
        initView()

        // This is read after initView, so the views and the first fragment are set up even when
        // sid is 0 and onCreate returns early.
        sid = intent.getIntExtra("sid", 0)
        if (sid == 0) {
            ToastUtils.showMessage(mActivity, "id异常～")
            return
        }
        // The two requests are independent, and their callbacks may arrive in either order.
        getModuleData()
        initData()
    }

    private fun getModuleData() {
        RClient.getImpl(mActivity).getVodClassify(LinkedHashMap(), object : ResponseCallBack<BaseBean<TypeBean>>() {
            override fun success(resultBean: BaseBean<TypeBean>?) {
                if (resultBean!!.list!!.size > 0) {
                    // The labels begin with the fixed first tab so they line up with listFragment;
                    // for example, two categories give three labels and three fragments.
                    val arrayList = mutableListOf<String>("资料")
                    for (s in resultBean.list!!) {
                        listFragment.add(FragmentStarVideoType(s.id.toString()))
                        arrayList.add(s.name)
                    }
                    // The buttons must be added before the check call below, which reads the first
                    // child.
                    ViewUtils.addStarButton(rg_view, arrayList)
                    vp_pager.adapter =
                        CommonFragmentAdapter(supportFragmentManager, listFragment)
                    vp_pager.setOnPageChangeListener(pagerChange())
                    // Checking the first button fires the RadioGroup listener, which selects the
                    // matching page.
                    rg_view.check(rg_view.getChildAt(0).id)
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    private fun initView() {
        iv_return.setOnClickListener(MyClick())
        iv_share.setOnClickListener(MyClick())
        listFragment.add(FragmentStarMaterial())

        rg_view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // indexPage falls back to 0 when no child is found; otherwise the child's tag is
                // parsed as the page index, so each button needs an integer tag.
                indexPage = 0
                val child: View? = group!!.getChildAt(checkedId)
                if (child != null) indexPage = child.getTag().toString().toInt()
                vp_pager.setCurrentItem(indexPage)
            }
        })
    }

    private fun initData() {
        val param = mutableMapOf<String, Any>(
            "id" to sid
        )
        RClient.getImpl(mActivity).getStarInfo(param, object : ResponseCallBack<StarBean>() {
            override fun success(resultBean: StarBean?) {
                // Kept so the share button can use this star's share text and URL.
                mStar = resultBean!!
                QUtils.loadImage(head_pic, resultBean.pic)
                tv_name.text = resultBean.name
                // Joins three fields with spaces; a null field appears as the text null.
                tv_describe.text = "${resultBean.nationality} ${resultBean.constellation} ${resultBean.city}"
                ViewUtils.setImageBgVague(bg_top, resultBean.pic)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }


    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.iv_return -> finish()
            R.id.iv_share -> ShareUtil.shareText(mActivity, mStar.share_text, mStar.share_url)
        }
    }

    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Mirrors a swiped page onto the button at the same index, which in turn triggers
                // the checked-change listener.
                rg_view.check(rg_view.getChildAt(position).id)
            }

        }
    }

}
