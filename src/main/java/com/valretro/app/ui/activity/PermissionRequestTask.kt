/*
 * Requests the missing permissions under request code 100, answered through MainActivity's
 * permission result callback; with none missing it calls setAppPhoneId then getClipboard.
 */
package com.valretro.app.ui.activity

import androidx.core.app.ActivityCompat

/**
 * 启动后申请尚未授予的权限；都已授予时直接设置设备号、读取剪贴板
 */
class PermissionRequestTask(private val activity: MainActivity, private val permissions: MutableList<String>) : Runnable {
    override fun run() {
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 100)
        } else {
            activity.setAppPhoneId()
            activity.getClipboard()
        }
    }
}
