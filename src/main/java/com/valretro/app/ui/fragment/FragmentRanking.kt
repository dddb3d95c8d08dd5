/*
 * Builds a ranking screen with four FragmentRankingItem pages in a ViewPager, kept in step with a
 * RadioGroup of tabs. Checking a radio button maps its id to a page index and moves the pager to
 * that page. Swiping to a page checks the radio child at the same position. Both directions use
 * the same index, so page order and radio child order must match.
 */
package com.valretro.app.ui.fragment

import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.ui.adapter.RankingFragmentAdapter
import com.valretro.app.ui.base.BaseFragment

class FragmentRanking : BaseFragment() {
    var TAG: String = "FragmentRanking"

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The page order must match the order of the RadioGroup's children: page 0 pairs with
        // child 0, the rb_day case, and page 3 pairs with the rb_top_score case.
        mListFragment.add(FragmentRankingItem("rhits"))
        mListFragment.add(FragmentRankingItem("zhits"))
        mListFragment.add(FragmentRankingItem("yhits"))
        mListFragment.add(FragmentRankingItem("score"))
        // An id not listed below leaves index_view unchanged, so the pager stays on or returns to
        // the last chosen page.
        rootView.findViewById<RadioGroup>(R.id.rg_view).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rb_day -> index_view = 0

                R.id.rb_week -> index_view = 1

                R.id.rb_month -> index_view = 2

                R.id.rb_top_score -> index_view = 3

            }
            rootView.findViewById<ViewPager>(R.id.vp_pager).currentItem = index_view
        }
        rootView.findViewById<ViewPager>(R.id.vp_pager).adapter =
            RankingFragmentAdapter(childFragmentManager, mListFragment)

        rootView.findViewById<ViewPager>(R.id.vp_pager)
            .addOnPageChangeListener(this.pagerChange())

        // Checking child 0 here fires the listener above, which sets index_view to 0 and shows the
        // first page.
        rootView.findViewById<RadioGroup>(R.id.rg_view)
            .findViewById<RadioGroup>(R.id.rg_view)
            .check(
                rootView.findViewById<RadioGroup>(R.id.rg_view).getChildAt(0).id
            )
    }

    override fun initData() {
        super.initData()


    }

    override fun click(v: View?, arg: Int) {
    }

    private fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            /**
             * The position is used directly as a child index, so the RadioGroup needs at least as
             * many children as there are pages.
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

    /**
     * Holds the page index last chosen through the radio tabs, from 0 to 3.
     */
    private var index_view: Int = 0

    private var mListFragment: ArrayList<BaseFragment> = ArrayList()

    override fun addHandler(): String {
        return "welfare"
    }

    override fun getLayout(): Int {
        return R.layout.fragment_menu_ranking
    }
}
