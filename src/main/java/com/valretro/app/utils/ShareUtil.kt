package com.valretro.app.utils

import android.app.Activity
import android.content.Intent

/**
 * Opens the system share chooser with plain text; null parts become empty and the result is
 * trimmed, so text alone carries no trailing space.
 */
object ShareUtil {
    fun shareText(activity: Activity, text: String?, url: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "${text ?: ""} ${url ?: ""}".trim())
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
