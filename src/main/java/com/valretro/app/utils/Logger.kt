/*
 * Forwards info logs to Log.i; the template turns a null message into the text "null".
 */
package com.valretro.app.utils

import android.util.Log

object Logger {
    fun i(tag: String?, msg: String?) {
        Log.i(tag, "$msg")
    }
}
