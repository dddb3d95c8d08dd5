/*
 * Shows two FragmentExchangeRecord pages, built with 0 and 1, in a ViewPager kept in step with a
 * RadioGroup. Checking a radio button moves the pager, and selecting a page checks the radio child
 * at the same position, so either control drives the other.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.viewpager.widget.ViewPager

import com.valretro.app.R
import com.valretro.app.ui.adapter.CommonFragmentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.fragment.FragmentExchangeRecord
import kotlinx.android.synthetic.main.give_reward_layout.*

class ExchangeRecodeActivity : BaseActivity() {
    private var index_view: Int = 0
    private var mListFragment = ArrayList<BaseFragment>()
    override fun getStateView(): View {
        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.give_reward_layout)
        initView()
    }

    private fun initView() {
        top_back.setOnClickListener(MyClick())
        top_title.text = "兑换记录"
        // Fragment order must match the radio order, because onPageSelected uses the pager
        // position as the RadioGroup child index.
        mListFragment.add(FragmentExchangeRecord(0))
        mListFragment.add(FragmentExchangeRecord(1))
        give_rg_view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_one -> index_view = 0
                    R.id.rb_two -> index_view = 1
                }
                // Any checked id other than rb_one or rb_two leaves index_view as it was, so the
                // pager goes back to the last chosen page.
                vp_pager.setCurrentItem(index_view)
            }
        })
        vp_pager.adapter = CommonFragmentAdapter(supportFragmentManager, mListFragment)
        vp_pager.addOnPageChangeListener(pagerChange())

        // Runs after the adapter is set, so the first check fires onCheckedChanged and opens page
        // 0.
        give_rg_view.check(give_rg_view.getChildAt(0).id)
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> this.finish()
        }
    }

    private fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // RadioGroup.check does nothing when the button is already checked, so this and
                // onCheckedChanged do not keep calling each other.
                give_rg_view.check(give_rg_view.getChildAt(position).id)
            }

        }
    }
}
