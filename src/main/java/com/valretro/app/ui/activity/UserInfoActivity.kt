/*
 * Shows the account settings screen and routes its taps to profile editing, account closing, phone
 * binding, password reset and a confirmed logout. Child screens opened for a result report back
 * through onActivityResult, which passes RESULT_OK on to this screen's caller and, for request
 * code 1003, also closes this screen. A camera temp file path is kept across recreation:
 * onSaveInstanceState saves it, and createCameraTempFile reads it back. Logout clears the cached
 * user and sends messages to the "shelf" and "shelf_cartoon" handlers when they are registered.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import java.io.File

class UserInfoActivity : BaseActivity() {
    /**
     * Stored under the "tempFile" key of the saved state, so the same path survives recreation of
     * the activity.
     */
    private var tempFile: File? = null
    /**
     * Request code for UserUpdateDataActivity; onActivityResult compares against it to forward
     * RESULT_OK.
     */
    private var CODE_USER_UPDATE = 1001;

    override fun getStateView(): View = findViewById(R.id.top_view_state)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        findViewById<TextView>(R.id.top_title).text = "设置"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<View>(R.id.userInfo_view_icon).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.userInfo_tv_logout).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.userInfo_tv_iconTip).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.update_phone).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.userInfo_tv_resetPwdTip).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_close_account).setOnClickListener(MyClick())
        createCameraTempFile(savedInstanceState)
        // With no bound number, the label shows a placeholder and gets the shared click listener.
        if (QUtils.user.tel != "") {
            findViewById<TextView>(R.id.tv_phone_number).text = QUtils.user.tel
        } else {
            findViewById<TextView>(R.id.tv_phone_number).text = "未绑定"
            findViewById<TextView>(R.id.tv_phone_number).setOnClickListener(MyClick())
        }
    }

    private fun createCameraTempFile(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = savedInstanceState.getSerializable("tempFile") as File?
        } else {
            // Built only when no saved path exists; the file name is the current time in
            // milliseconds followed by .jpg, inside the image folder of external storage.
            tempFile = File(
                checkDirPath(Environment.getExternalStorageDirectory().path + "/image/"),
                System.currentTimeMillis().toString() + ".jpg"
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("tempFile", tempFile)
    }

    /**
     * Returns the path unchanged after making sure the folder exists, or an empty string for empty
     * input; the result of mkdirs is not checked, so a folder that cannot be created still yields
     * the path.
     */
    private fun checkDirPath(dirPath: String): String {
        if (TextUtils.isEmpty(dirPath)) {
            return ""
        }
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dirPath
    }


    /**
     * 点击事件回调
     */
    override fun click(v: View, arg: Int) {
        when (v.id) {
            R.id.top_back -> {
                finish()
            }
            R.id.userInfo_tv_iconTip -> {
                var intent = Intent(mActivity, UserUpdateDataActivity::class.java)
                startActivityForResult(intent, CODE_USER_UPDATE)
            }
            R.id.tv_close_account -> {
                var intent = Intent(mActivity, LogoutAccountActivity::class.java)
                // Closing the account and binding a phone share request code 1003, so a RESULT_OK
                // from either one closes this screen as well.
                startActivityForResult(intent, 1003)
            }
            R.id.update_phone -> {
                var intent = Intent(mActivity, BindPhoneActivity::class.java)
                startActivityForResult(intent, 1003)
            }
            R.id.userInfo_tv_resetPwdTip -> {
                startActivity(Intent(mActivity, ResetPwdActivity::class.java))
            }
            R.id.userInfo_tv_logout -> {
                GetDialog.titleMessageTwoDialog(mActivity,
                    "退出登录", "是否确定退出登录",
                    "取消", "确定",
                    object : GetDialog.OnClick {
                        override fun click(position: Int) {
                            // Position 1 is acted on as the confirmation; any other position
                            // leaves the current session as it is.
                            if (position == 1) {
                                setResult(Activity.RESULT_OK)
                                CatchUtils.logout()
                                // The cached user is swapped for a fresh User before the handlers
                                // are notified, so code reacting to those messages reads the blank
                                // user.
                                QUtils.user = User()
                                if (QUtils.handlers["shelf"] != null) {
                                    QUtils.handlers["shelf"]!!.sendEmptyMessage(3001)
                                }
                                if (QUtils.handlers["shelf_cartoon"] != null) {
                                    QUtils.handlers["shelf_cartoon"]!!.sendEmptyMessage(1000)
                                }
                                finish()
                            }
                        }
                    })
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_USER_UPDATE) {
                setResult(Activity.RESULT_OK)
            } else if (requestCode == 1002) {
                setResult(Activity.RESULT_OK)
            } else if (requestCode == 1003) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
