/*
 * Changes only the activity's requested orientation: the click toggle flips between landscape and
 * portrait, and backToProtVideo forces portrait.
 */
package com.valretro.app.ui.view.video

import android.app.Activity
import android.content.pm.ActivityInfo

/** 横竖屏切换 */
class OrientationUtils(private val activity: Activity, private val player: GSYBaseVideoPlayer) {
    private var enable = true

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun resolveByClick() {
        // Any requested value other than landscape, such as unspecified or sensor, flips to
        // landscape.
        activity.requestedOrientation = if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    fun backToProtVideo() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
