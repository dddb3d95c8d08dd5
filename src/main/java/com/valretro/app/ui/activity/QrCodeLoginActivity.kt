/*
 * Confirms or rejects a login request that arrives as a code in the launching intent, and first
 * shows the current user's avatar and nickname. onCreate stores the code, attaches MyClick
 * listeners to three views and starts the profile fetch; click then routes by view id. The confirm
 * and cancel buttons each post the same code under the "token" key to different RClient endpoints.
 * They close the screen only when the server reports success; failures are only logged and leave
 * the screen open.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import java.util.LinkedHashMap

class QrCodeLoginActivity : BaseActivity() {
    var code: String = ""
    override fun getStateView(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_login)
        // A missing extra is turned into the text "null" by toString, and that text would then be
        // sent as the token.
        code = intent.getStringExtra("code").toString()
        findViewById<TextView>(R.id.btn_login).setOnClickListener(MyClick());
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(MyClick());
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick());
        getUserInfo();
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.btn_login -> qrcodeLog(code);
            R.id.btn_cancel -> qrcodeDel(code);
            R.id.top_back -> finish()
        }
    }

    private fun getUserInfo() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        RClient.getImpl(getMActivity()!!, false).userInfo(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {

                // Token and id are read from the stored user before it is replaced, because the
                // server's User overwrites the whole stored object. They are then copied back and
                // login is set true.
                val token = QUtils.getUser().token
                val id = QUtils.getUser().id
                if (resultBean == null) return
                QUtils.setUser(resultBean)
                QUtils.getUser().token = token
                QUtils.getUser().id = id
                QUtils.getUser().login = true
                // The icon is looked up by the restored id, so this step must come after the id is
                // copied back.
                QUtils.getUser().icon = CatchUtils.getIconFromTel(QUtils.getUser().id)
                QUtils.loadImage(findViewById<CircleImageView>(R.id.iv_icon), QUtils.getUser().pic, CircleCrop())
                findViewById<TextView>(R.id.tv_name)!!.text = resultBean.nickname
            }

            // A failed fetch leaves the avatar and name views as laid out, and the confirm and
            // cancel buttons still work.
            override fun fail(msg: String?) {
                Logger.i("fragmentMine ", "获取个人信息异常")
            }
        })
    }

    private fun qrcodeLog(code: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["token"] = code
        RClient.getImpl(getMActivity()!!, false).qrcodeLog(params, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                Logger.i("fragmentMine ", "登录成功")
                finish()
            }

            override fun fail(msg: String?) {
                Logger.i("fragmentMine ", "扫码提交异常")
            }
        })
    }

    private fun qrcodeDel(code: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["token"] = code
        RClient.getImpl(getMActivity()!!, false).qrcodeDel(params, object : ResponseCallBack<Any>() {
            override fun success(resultBean: Any?) {
                Logger.i("fragmentMine ", "取消成功")
                finish()
            }

            override fun fail(msg: String?) {
                Logger.i("fragmentMine ", "扫码提交异常")
            }
        })
    }
}
