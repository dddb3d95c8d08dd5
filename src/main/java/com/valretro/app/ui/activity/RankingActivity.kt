/*
 * Shows a ranking screen with five tabs, each a RankingFragment page. onCreate reads the "type"
 * extra from the launching Intent, then initView builds one argument Bundle per tab, pairing a
 * "sort" index of 0 to 4 with that shared type. It binds the pager to the tab strip, and the back
 * control closes the screen.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.btys.app.R
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.fragment.RankingFragment

/**
 * 排行榜 Activity
 * 支持 5 个排行榜类型 Tab 切换
 */
class RankingActivity : BaseActivity() {

    /**
     * Starts empty but is overwritten in onCreate, so it becomes null when the Intent carries no
     * "type" extra.
     */
    var type: String? = ""

    /**
     * Supplies the view that BaseActivity uses to show page state.
     */
    override fun getStateView(): View? {
        return findViewById(com.valretro.app.R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.valretro.app.R.layout.activity_ranking)

        // 从 Intent 获取排行榜类型
        type = intent.getStringExtra("type")
        println("排行榜类型： $type")

        // Runs after setContentView, because initView looks up views in the inflated layout.
        initView()
    }

    private fun initView() {
        findViewById<TextView>(com.valretro.app.R.id.top_title).text = "排行榜"
        findViewById<TextView>(com.valretro.app.R.id.top_back).setOnClickListener(MyClick())

        // 初始化 Fragment PagerAdapter（5 种排行榜类型）
        val vpArguments = mutableListOf<Bundle>()
        // Bundle i carries sort i and goes to the i-th tab below, so tab order decides which sort
        // each fragment receives.
        for (i in 0..4) {
            val bundle = Bundle()
            bundle.putInt("sort", i)
            bundle.putString("type", type)
            vpArguments.add(bundle)
        }

        val pagerAdapter = FragmentPagerItemAdapter(
            supportFragmentManager,
            FragmentPagerItems.with(this)
                .add(
                    com.valretro.app.R.string.ranking_tab1,
                    RankingFragment::class.java,
                    vpArguments[0],
                )
                .add(
                    com.valretro.app.R.string.ranking_tab2,
                    RankingFragment::class.java,
                    vpArguments[1],
                )
                .add(
                    com.valretro.app.R.string.ranking_tab3,
                    RankingFragment::class.java,
                    vpArguments[2],
                )
                .add(
                    com.valretro.app.R.string.ranking_tab4,
                    RankingFragment::class.java,
                    vpArguments[3],
                )
                .add(
                    com.valretro.app.R.string.ranking_tab5,
                    RankingFragment::class.java,
                    vpArguments[4],
                )
                .create(),
        )

        findViewById<ViewPager>(com.valretro.app.R.id.ranking_vp).adapter = pagerAdapter
        // A limit of 5 is at least the other four pages, so all five fragments stay alive while
        // the user switches tabs.
        findViewById<ViewPager>(com.valretro.app.R.id.ranking_vp).offscreenPageLimit = 5
        // The tab strip takes its tab titles from the adapter's string resources.
        findViewById<SmartTabLayout>(com.valretro.app.R.id.ranking_tab).setViewPager(findViewById(com.valretro.app.R.id.ranking_vp))
        findViewById<ViewPager>(com.valretro.app.R.id.ranking_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun click(v: View?, arg: Int) {
        // Only a view whose id matches top_back closes the screen; any other id does nothing.
        if (v!!.id == R.id.top_back) {
            finish()
        }
    }
}
