/*
 * Pages through a caller-built list of fragments, returning each by position. With this behavior
 * flag, only the visible page is moved to the resumed state.
 */
package com.valretro.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.valretro.app.ui.base.BaseFragment

/**
 * 首页分类页
 */
open class HomeFragmentAdapter(fm: FragmentManager, private val list: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = list[position]

    override fun getCount(): Int = list.size
}
