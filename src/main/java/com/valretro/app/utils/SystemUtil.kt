package com.valretro.app.utils

import android.os.Build

/**
 * Reports the device model string from the platform build constants.
 */
object SystemUtil {
    fun getSystemModel(): String = Build.MODEL
}
