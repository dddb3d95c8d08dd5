/*
 * Reports true whenever the usable and real display heights differ, checking only the y axis, so a
 * navigation bar on the side in landscape gives false.
 */
package com.valretro.app.utils

import android.app.Activity
import android.graphics.Point

object PhoneKeyUtil {
    /** 屏幕实际高度大于可用高度时导航栏在显示 */
    @Suppress("DEPRECATION")
    fun isNavigationBarShow(activity: Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        val real = Point()
        display.getSize(size)
        display.getRealSize(real)
        return real.y != size.y
    }
}
