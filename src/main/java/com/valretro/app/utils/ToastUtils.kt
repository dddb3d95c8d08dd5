package com.valretro.app.utils

import android.content.Context
import android.widget.Toast

/**
 * Shows a short toast; Toast needs a thread with a Looper, normally the main thread.
 */
class ToastUtils {
    companion object {
        fun showMessage(context: Context, msg: String?) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
