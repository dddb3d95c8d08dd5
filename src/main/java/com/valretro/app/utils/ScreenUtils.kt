/*
 * dmWidth is read once, when the object initializes, and does not follow rotation; the status bar
 * height is looked up on each call and is 0 when the dimen is missing.
 */
package com.valretro.app.utils

import android.content.res.Resources

object ScreenUtils {
    @JvmField
    val dmWidth: Int = Resources.getSystem().displayMetrics.widthPixels

    fun getDmWidth(): Int = dmWidth

    /** 状态栏高度 */
    @JvmStatic
    fun getStateHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
