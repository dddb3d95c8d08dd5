/*
 * On success it writes the requested name into QUtils.user, persists that user through
 * CatchUtils.login, and closes with RESULT_OK. The saved name comes from the constructor, not from
 * the reply. On failure it only shows the message and keeps the screen open.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

/** 昵称修改结果: 成功后保存到本地用户并返回 */
class UpdateNameCallBack(private val activity: UpdateUserNameActivity, private val name: String) : ResponseCallBack<Any?>() {
    override fun success(resultBean: Any?) {
        QUtils.user.nickname = name
        CatchUtils.login(QUtils.user)
        ToastUtils.showMessage(activity, "修改成功")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun fail(msg: String?) {
        ToastUtils.showMessage(activity, msg)
    }
}
