/*
 * Hosts the download-record screen: two FragmentDownloadRecord pages, "complete" and "download",
 * shown in a ViewPager whose position is kept in step with a RadioGroup. Checking a radio button
 * moves the pager and records index_view. Swiping the pager checks the matching radio button,
 * which in turn fires that same listener. The header's right button toggles between edit and
 * cancel labels and broadcasts which page is being edited.
 */
package com.valretro.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.ui.adapter.DownloadFragmentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.utils.ScreenUtils

class DownloadActivity : BaseActivity() {
    private lateinit var mListFragment: ArrayList<BaseFragment>
    private var edit_state = false
    private var index_view: Int = 0

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_record_layout)
        mListFragment = ArrayList()
        initView()
    }
    override fun addHandler(): String {
        return "record"
    }
    private fun initView() {
        findViewById<TextView>(R.id.top_back).apply {
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.top_view_state).apply {
            layoutParams.height = ScreenUtils.getStateHeight()
        }
        findViewById<TextView>(R.id.top_title).apply {
            text = "缓存管理"
        }
        findViewById<TextView>(R.id.top_right1_text).apply {
            text = "编辑"
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

        mListFragment.add(FragmentDownloadRecord.newInstance("complete"))
        mListFragment.add(FragmentDownloadRecord.newInstance("download"))

        // index_view is the only record of the current page and is updated only here. Unknown ids
        // keep the previous value.
        findViewById<RadioGroup>(R.id.download_rg_view).setOnCheckedChangeListener { group, checkedId ->
            index_view = when (checkedId) {
                R.id.rb_complete -> 0
                R.id.rb_download -> 1
                else -> index_view
            }
            findViewById<ViewPager>(R.id.vp_pager).currentItem = index_view
        }

        // The starting page comes from the "index" extra and defaults to 0. It is used as a child
        // position in the radio group, so it must be 0 or 1.
        val index = intent.getIntExtra("index", 0)
        findViewById<ViewPager>(R.id.vp_pager).apply {
            adapter = DownloadFragmentAdapter(supportFragmentManager, mListFragment)
            findViewById<ViewPager>(R.id.vp_pager).addOnPageChangeListener(pagerChange())
        }
        // Checking the radio button runs the change listener above, which sets index_view and the
        // pager item before the explicit assignment below.
        findViewById<RadioGroup>(R.id.download_rg_view).check(findViewById<RadioGroup>(R.id.download_rg_view).getChildAt(index).id)
        findViewById<ViewPager>(R.id.vp_pager).currentItem = index
    }

    /**
     * ViewPager切换监听方法
     */
    private fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            /**
             * Uses the page position as the radio group's child index, so the radio children must
             * be ordered like mListFragment.
             */
            override fun onPageSelected(position: Int) {
                findViewById<RadioGroup>(R.id.download_rg_view).check(findViewById<RadioGroup>(R.id.download_rg_view).getChildAt(position).id)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.top_right1_text -> {
                // Receivers get type 1 when the complete page is shown and 2 for the download
                // page. The value is read from index_view before the label flips.
                mActivity.sendBroadcast(Intent("com.mine.download").apply {
                    putExtra("type",if (index_view==0) 1 else 2)
                })
                updateEditState()
            }

        }
    }
    fun updateEditState() {
        edit_state = !edit_state
        findViewById<TextView>(R.id.top_right1_text).text = if(edit_state) "取消" else "编辑"
    }
}
