/*
 * getInstance builds a new object on every call, reading the screen width in pixels at that
 * moment, so nothing is cached. hideInput closes the soft keyboard through the decor view's window
 * token.
 */
package com.valretro.app.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class ScreenSizeUtils private constructor(context: Context) {
    val screenWidth: Int = context.resources.displayMetrics.widthPixels

    companion object {
        fun getInstance(context: Context): ScreenSizeUtils = ScreenSizeUtils(context)

        fun hideInput(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }
    }
}
