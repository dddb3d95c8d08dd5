/*
 * Switches an activity between a transparent status bar with content drawn beneath it and a hidden
 * status bar, and picks light or dark status-bar icons. statusBarLightMode applies the transparent
 * mode first and then dark icons. That order matters because setFullScreen replaces all system UI
 * flags, including the light-bar bit.
 */
package com.valretro.app.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * The system UI visibility flags and FLAG_FULLSCREEN used here are deprecated platform APIs.
 */
@Suppress("DEPRECATION")
object StatusBarUtil {
    /** 透明状态栏, 黑色字体 */
    fun statusBarLightMode(activity: Activity) {
        // Called before setStatusTextColor, because setFullScreen's assignment would clear the
        // light-bar bit.
        setFullScreen(activity, 0)
        setStatusTextColor(true, activity)
    }

    /** 0: 内容延伸到透明状态栏下 (白色字体); 1: 隐藏状态栏 */
    fun setFullScreen(activity: Activity, type: Int) {
        val window = activity.window
        if (type == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Type 1 only hides the bar. Any other type takes the transparent path below.
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // This assignment replaces every earlier visibility flag.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        val decor = activity.window.decorView
        // OR sets only the light-bar bit, and AND with its inverse clears only that bit, leaving
        // the other flags alone.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
