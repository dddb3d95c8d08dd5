/*
 * Builds a home screen whose tab row and swipeable pages both come from a list of categories
 * fetched from the server. initView wires the click targets, the pager and the tab group, and
 * initData then calls getTypeData to fill them once the reply arrives. The tab listener and the
 * page listener drive each other, so a checked tab moves the pager and a swiped page checks the
 * matching tab. Tab i and page i stay paired because both are built from the same list in the same
 * order.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.iterator
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.TypeBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.SearchActivity
import com.valretro.app.ui.activity.StarBankActivity
import com.valretro.app.ui.activity.WatchHistoryActivity
import com.valretro.app.ui.adapter.HomeFragmentAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenUtils
import com.valretro.app.utils.ToastUtils
import com.valretro.app.utils.ViewUtils

class FragmentHome : BaseFragment() {
    /**
     * Page index read from the checked button's tag, then passed to the pager.
     */
    private var index_view: Int = 0
    private var mAdapter: HomeFragmentAdapter? = null
    /**
     * Starts empty; getTypeData appends one page per category and then calls notifyDataSetChanged
     * on the adapter.
     */
    private var mListFragment: ArrayList<BaseFragment> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initView(rootView: View) {
        println("更新书架视图.....")
        rootView.findViewById<TextView>(R.id.tv_seek).background =
            QUtils.getGradientDrawable(mActivity!!, 15, R.color.color_f6f)
        val topView = rootView.findViewById<View>(R.id.top_view)
        val layoutParams = topView.layoutParams
        layoutParams.height = ScreenUtils.getStateHeight()
        rootView.findViewById<TextView>(R.id.tv_seek).setOnClickListener(MyClick())
        rootView.findViewById<ImageView>(R.id.iv_history).setOnClickListener(MyClick())
        rootView.findViewById<ImageView>(R.id.iv_download).setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.btn_start).setOnClickListener(MyClick())
        mAdapter =
            HomeFragmentAdapter(childFragmentManager, mListFragment)
        rootView.findViewById<ViewPager>(R.id.vp_pager).adapter = mAdapter
        rootView.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
        // Restyles every button on each check: the chosen one becomes 20sp and bold, and the
        // others become 15sp and regular. The `as Int` cast requires each button's tag to hold its
        // page index.
        rootView.findViewById<RadioGroup>(R.id.rg_view).setOnCheckedChangeListener { radioGroup, i ->
            for (child in radioGroup) {
                val radioButton = child as RadioButton
                if (i == radioButton.id) {
                    index_view = radioButton.tag as Int
                    radioButton.textSize = 20f
                    FontUtils.setTextBold(radioButton)
                } else {
                    radioButton.textSize = 15f
                    FontUtils.setTextBold(radioButton, 0f)
                }
            }
            rootView.findViewById<ViewPager>(R.id.vp_pager).setCurrentItem(index_view)
        }
    }


    override fun initData() {
        super.initData()
        getTypeData()
    }

    private fun getTypeData() {
        val parm: MutableMap<String, Any> = mutableMapOf()
        parm["size"] = 99
        RClient.getImpl(mActivity!!).getVodClassify(
            parm,
            object : ResponseCallBack<BaseBean<TypeBean>>() {
                // A null reply or an empty list leaves the tabs and pages unbuilt.
                override fun success(resultBean: BaseBean<TypeBean>?) {
                    if (resultBean != null) {
                        if (resultBean.list!!.size == 0) return
                        val typebean = TypeBean()
                        typebean.id = 0
                        typebean.name = "推荐"
                        // Puts a fixed entry with id 0 at the front so it becomes the first tab
                        // and page 0. For example, three server categories give four tabs and four
                        // pages, with the server's first category at index 1.
                        resultBean.list!!.add(0, typebean)
                        ViewUtils.addHomeMenu(rootView!!.findViewById(R.id.rg_view), resultBean.list!!)
                        for (item in resultBean.list!!) {
                            mListFragment.add(FragmentHomeItem.newInstance(item.id))
                        }
                        mAdapter!!.notifyDataSetChanged()
                        // Checking the first child fires the checked-change listener, which bolds
                        // it and moves the pager to its tagged index.
                        rootView!!.findViewById<RadioGroup>(R.id.rg_view)
                            .check(rootView!!.findViewById<RadioGroup>(R.id.rg_view).getChildAt(0).id)
                        // these lookups start from the root view of the pager's window
                        rootView!!.findViewById<ViewPager>(R.id.vp_pager)
                            .rootView
                            .findViewById<RadioGroup>(R.id.rg_view)
                            .check(
                                rootView!!.findViewById<ViewPager>(R.id.vp_pager)
                                    .rootView
                                    .findViewById<RadioGroup>(R.id.rg_view)
                                    .getChildAt(0).id
                            )
                        // Sets page 0 directly as well as through the tab check.
                        rootView!!.findViewById<ViewPager>(R.id.vp_pager)
                            .rootView
                            .findViewById<ViewPager>(R.id.vp_pager).currentItem = 0
                    }
                }

                // A null message shows the text "null", because Kotlin's toString on a null value
                // returns that string.
                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity!!, msg.toString())
                }
            }
        )
    }

    override fun dealMessage(msg: Message) {
        when (msg.what) {

        }
    }


    /**
     * Opens the screen chosen by the clicked view's id; the four ids match the views given
     * listeners in initView.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.tv_seek -> {
                mActivity!!.startActivity(Intent(mActivity!!, SearchActivity::class.java))
            }

            R.id.iv_history -> {
                mActivity!!.startActivity(Intent(mActivity!!, WatchHistoryActivity::class.java))
            }

            R.id.iv_download -> {
                mActivity!!.startActivity(Intent(mActivity!!, DownloadActivity::class.java))
            }

            R.id.btn_start -> {
                startActivity(Intent(mActivity!!, StarBankActivity::class.java))
            }
        }
    }

    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            /**
             * Keeps the tab row in step with swipes, which requires the radio group to hold a
             * child at every page position.
             */
            override fun onPageSelected(position: Int) {
                rootView!!.findViewById<RadioGroup>(R.id.rg_view)
                    .check(
                        rootView!!.findViewById<RadioGroup>(R.id.rg_view).getChildAt(position).id
                    )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_menu_home
    }

    override fun addHandler(): String {
        return "shelf"
    }

}
