/*
 * Shows a purchase-record screen whose two pages, a book fragment and a cartoon fragment, sit in a
 * ViewPager kept in step with a RadioGroup tab bar. Checking a tab maps it to a page index, passes
 * that index to CatchUtils.setAppParams and moves the pager. Swiping a page checks the radio child
 * at the same position. On start, the stored moduleSite picks the first page and tab. The back
 * button ends the activity through click.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.ui.adapter.RecordFragmentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.fragment.FragmentBuyBook
import com.valretro.app.ui.fragment.FragmentBuyCartoon
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.ScreenUtils

class BuyRecordActivity : BaseActivity() {

    /**
     * List order fixes page indices: 0 is the book page and 1 the cartoon page, matching the
     * indices chosen in the tab listener.
     */
    private val mListFragment = arrayListOf<BaseFragment>(
        FragmentBuyBook(),
        FragmentBuyCartoon()
    )

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.buy_record_layout)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).visibility = View.VISIBLE
        findViewById<View>(R.id.top_view_state).layoutParams.height = ScreenUtils.getStateHeight()
        findViewById<RadioGroup>(R.id.menu_rg_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_title).text = "购买记录"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

        findViewById<RadioGroup>(R.id.menu_rg_view).setOnCheckedChangeListener { group, checkedId ->
            val i = when(checkedId){
                R.id.rb_comic -> 1
                R.id.rb_book->0
                else -> 0
            }
            CatchUtils.setAppParams(i)
            findViewById<ViewPager>(R.id.vp_pager).currentItem = i
        }
        findViewById<ViewPager>(R.id.vp_pager).adapter = RecordFragmentAdapter(supportFragmentManager,mListFragment)
        findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
        val moduleSite = CatchUtils.getAppParams().moduleSite
        findViewById<ViewPager>(R.id.vp_pager).currentItem = moduleSite
        // moduleSite must be a valid child index here (0 or 1), or getChildAt returns null and
        // reading id throws.
        findViewById<RadioGroup>(R.id.menu_rg_view).check(findViewById<RadioGroup>(R.id.menu_rg_view).getChildAt(moduleSite).id)
    }

    fun pagerChange() = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Relies on the RadioGroup children being in the same order as the pages.
            findViewById<RadioGroup>(R.id.menu_rg_view).check(findViewById<RadioGroup>(R.id.menu_rg_view).getChildAt(position).id)
        }
    }

    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            R.id.top_back->{
                finish()
            }
        }
    }
}
