/*
 * Chooses by URL: an empty one ends the current activity with RESULT_OK, any other opens H5WebView
 * with title and url packed in a Bundle under the "data" extra. Request code 2004 lets the
 * caller's onActivityResult tell this result apart.
 */
package com.valretro.app.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valretro.app.ui.activity.H5WebView

/** H5 页面回调：带地址则在新页面打开，不带地址则页面完成（如支付完成）并返回 */
object H5ClickUtils {
    fun fragmentH5Click(activity: Activity, title: String, url: String) {
        if (url.isEmpty()) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
            return
        }
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("url", url)
        activity.startActivityForResult(Intent(activity, H5WebView::class.java).putExtra("data", bundle), 2004)
    }
}
