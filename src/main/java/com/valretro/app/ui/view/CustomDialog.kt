/*
 * Shows a bare spinner on a transparent window that neither back nor outside taps can close.
 */
package com.valretro.app.ui.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * 网络请求加载框
 */
class CustomDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
