/*
 * Shares one request, reporting a comment by its id, that several screens use. It shows a toast on
 * both outcomes.
 */
package com.valretro.app.net

import android.app.Activity
import com.valretro.app.utils.ToastUtils

/**
 * 多个页面共用的请求
 */
object CommonRequest {
    /** 举报评论 */
    fun commentReport(activity: Activity, cid: Int) {
        // The server expects the comment id under the key "id". ServiceImpl.send passes fail
        // either the server's msg text or its fixed network-error text.
        RClient.getImpl(activity).commentReport(mapOf("id" to cid), object : ResponseCallBack<Any?>() {
            override fun success(resultBean: Any?) {
                ToastUtils.showMessage(activity, "举报成功")
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(activity, msg!!)
            }
        })
    }
}
