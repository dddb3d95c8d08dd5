package com.valretro.app.ui.adapter

import androidx.fragment.app.FragmentManager
import com.valretro.app.ui.base.BaseFragment

/**
 * 排行榜页（日、周、月、评分）
 */
class RankingFragmentAdapter(fm: FragmentManager, list: ArrayList<BaseFragment>) : HomeFragmentAdapter(fm, list)
