/*
 * Hosts two ranking fragments in one container and switches between them with a radio group. Both
 * fragments are added once and hidden. Each selection then runs a transaction that hides all of
 * them and shows the chosen one: the button with id rb_give maps to index 1, and every other
 * button maps to index 0. The intent extra "type" picks the starting fragment and button. The
 * checked button is set bold and the others are reset.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.fragment.FragmentGiftGive
import com.valretro.app.ui.fragment.FragmentGiftMonth
import com.valretro.app.utils.FontUtils

class GiveRankingActivity : BaseActivity() {

    /**
     * The list order is the index used by both the "type" extra and the radio listener: index 0 is
     * FragmentGiftMonth and index 1 is FragmentGiftGive.
     */
    private val listFragment = arrayListOf(
        FragmentGiftMonth(1),
        FragmentGiftGive(2)
    )

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null means the FragmentManager restores no fragments from an earlier instance,
        // so addFragment can add these fresh instances without old copies stacking in the same
        // container.
        super.onCreate(null) // Fragment 每次都新建并添加，不恢复旧的
        setContentView(R.layout.give_ranking_activity)
        initView()
    }

    private fun initView() {
        val menuRgView = findViewById<RadioGroup>(R.id.menu_rg_view)
        menuRgView.visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        // The value indexes both listFragment and the radio group's children, so only 0 or 1 is in
        // range; a missing extra gives 0, the month fragment.
        val type = intent.getIntExtra("type", 0)

        // Fragments must be in the manager before showFragment or the listener runs, since show
        // and hide act only on added fragments.
        addFragment()
        findViewById<RadioGroup>(R.id.menu_rg_view).setOnCheckedChangeListener { radioGroup, checkedId ->
            val selectIndex = if (checkedId == R.id.rb_give) 1 else 0
            showFragment(listFragment[selectIndex])
            // Every child is cast to RadioButton, so the group may hold only radio buttons.
            for (item in radioGroup!!) {
                val btn = item as RadioButton
                if (checkedId == btn.id) {
                    FontUtils.setTextBold(btn)
                } else {
                    FontUtils.setTextBold(btn, 0f)
                }
            }
        }
        // The fragment is shown directly because check() fires the listener only when the checked
        // button actually changes.
        showFragment(listFragment[type])
         // Checking the child at index type selects the matching button; when the selection
         // changes, the listener also applies the bold style. This relies on the children being in
         // the same order as listFragment.
         findViewById<RadioGroup>(R.id.menu_rg_view).check(findViewById<RadioGroup>(R.id.menu_rg_view).getChildAt(type).id)
    }

    /**
     * 把Fragment添加到FragmentManager
     */
    fun addFragment() {
        val nFragmentManager = supportFragmentManager
        val nFragmentTransaction = nFragmentManager.beginTransaction()
        for (i in listFragment.indices) {
            nFragmentTransaction.add(
                R.id.fragment_page,
                listFragment[i]!!
            )
        }
        // All fragments are added and hidden in one transaction, so none is visible until the
        // first showFragment commits.
        hideFragment(nFragmentTransaction)
        nFragmentTransaction.commit()
    }

    /**
     * 显示指定的Fragment
     */
    fun showFragment(nFragment: Fragment?) {
        val nFragmentManager = supportFragmentManager
        val nFragmentTransaction = nFragmentManager.beginTransaction()
        // Every fragment is hidden, including the target, and then the target is shown in the same
        // transaction, so after the commit only the chosen one is visible.
        hideFragment(nFragmentTransaction)
        nFragmentTransaction.show(nFragment!!)
        nFragmentTransaction.commit()
    }

    /**
     * 隐藏Fragment
     */
    private fun hideFragment(nFragmentTransaction: FragmentTransaction) {
        for (item in listFragment.indices) {
            if (null != listFragment[item]) {
                nFragmentTransaction.hide(listFragment[item]!!)
            }
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
        }
    }
}
