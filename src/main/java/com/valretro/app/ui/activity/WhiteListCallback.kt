/*
 * Replaces QUtils.whiteList with the list from the reply. It uses an empty list when the reply or
 * its list is null, and a failure leaves the previous list in place.
 */
package com.valretro.app.ui.activity

import com.valretro.app.bean.BaseBean
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.utils.QUtils

/**
 * 播放地址白名单：保存到 QUtils.whiteList（QUtils.getHostUrl 读取）
 */
class WhiteListCallback : ResponseCallBack<BaseBean<String>>() {
    override fun success(resultBean: BaseBean<String>?) {
        QUtils.whiteList = resultBean?.list ?: mutableListOf()
    }

    override fun fail(msg: String?) {}
}
