package com.valretro.app.ui.fragment

/**
 * 购买记录：花了书币的漫画
 */
class FragmentBuyCartoon : FragmentBuyBook("comic")
