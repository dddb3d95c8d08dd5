/*
 * Hosts two collect-record fragment pages in a ViewPager, kept in step with a RadioGroup, plus an
 * edit/cancel toggle in the title bar. Edit mode lives in edit_state and is announced to the shown
 * page by a broadcast whose action ends in that page's index. Switching tab, by button or by
 * swipe, forces edit mode off and notifies the newly shown page. Handler message 3001 does the
 * same.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valretro.app.R
import com.valretro.app.ui.adapter.CommonFragmentAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.fragment.FragmentCollectRecord
import com.valretro.app.utils.ScreenUtils

class CollectRecordActivity : BaseActivity() {

    private var mListFragment: ArrayList<BaseFragment> = ArrayList()
    /**
     * True while the title button reads "取消"; updateEditState is the only place that shows this
     * state and broadcasts it.
     */
    internal var edit_state = false
    /**
     * Index of the selected page, 0 or 1, which also supplies the broadcast action suffix.
     */
    private var index_view = 0

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_record_layout)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).visibility = View.VISIBLE
        findViewById<View>(R.id.top_view_state).layoutParams.height = ScreenUtils.getStateHeight()
        findViewById<TextView>(R.id.top_title).text = "收藏记录"
        findViewById<TextView>(R.id.top_right1_text).text = "编辑"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        mListFragment.add(FragmentCollectRecord.newInstance(0))
        mListFragment.add(FragmentCollectRecord.newInstance(1))
        findViewById<RadioGroup>(R.id.collect_rg_view).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_video -> {
                        index_view = 0
                    }
                    R.id.rb_special -> {
                        index_view = 1
                    }
                }
                findViewById<ViewPager>(R.id.vp_pager).currentItem = index_view
                // Setting true before updateEditState flips it makes every tab switch end with
                // edit mode off: choosing rb_special gives index_view 1, edit_state false, the
                // title "编辑", and a broadcast "com.mine.collect_1" with state false.
                edit_state = true
                updateEditState()
            }
        })
        findViewById<ViewPager>(R.id.vp_pager).adapter = CommonFragmentAdapter(supportFragmentManager, mListFragment)
        findViewById<ViewPager>(R.id.vp_pager).addOnPageChangeListener(pagerChange())
        val collectRgView = findViewById<RadioGroup>(R.id.collect_rg_view)
        // The listener and adapter are set before this check, so if the first button was not
        // already checked, the resulting callback can move the pager to page 0 and send the
        // initial broadcast.
        collectRgView.check(collectRgView.getChildAt(0).id)
    }

    private fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                val collectRgView = findViewById<RadioGroup>(R.id.collect_rg_view)
                // Checking the matching button runs the radio listener, which resets edit mode;
                // since RadioGroup ignores a check of the already-checked id, the pager and the
                // radio group do not keep calling each other.
                collectRgView.check(collectRgView.getChildAt(position).id)
            }
        }
    }


    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> {
                finish()
            }

            com.btys.app.R.id.top_right1_text -> {
                // Toggles edit mode only for the page at index_view; the other page receives no
                // broadcast.
                updateEditState()
            }
        }
    }

    fun updateEditState() {
        edit_state = !edit_state
        findViewById<TextView>(R.id.top_right1_text).text = if (edit_state) "取消" else "编辑"
        val intent = Intent("com.mine.collect_$index_view")
        intent.putExtra("state", edit_state)
        mActivity.sendBroadcast(intent)
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            3001 -> {
                // This is the same true-then-toggle pattern as a tab switch, so message 3001
                // leaves edit mode and notifies the current page.
                edit_state = true
                updateEditState()
            }
        }
    }

    override fun addHandler(): String = "record"

}
