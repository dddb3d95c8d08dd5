/*
 * Lets the user set an app lock password. On creation it shows the entry screen, styles the submit
 * button and, after a short delay, focuses the password field and brings up the keyboard. On
 * submit, non-empty input is stored through CatchUtils, QUtils.app_state is cleared, and the
 * activity finishes with RESULT_OK. The back control and the submit button get MyClick listeners,
 * and click acts on the id of the view it receives.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class AppLockActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_lock)
        findViewById<TextView>(R.id.top_title).text = "应用锁"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<Button>(R.id.bt_submit).setOnClickListener(MyClick())
        findViewById<EditText>(R.id.et_app_pwd).postDelayed({
            findViewById<EditText>(R.id.et_app_pwd).requestFocus()
            val imm: InputMethodManager = mActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's current state, so it shows the keyboard only if
            // the keyboard is still hidden when the 500 ms delay ends.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 500)
        findViewById<Button>(R.id.bt_submit).background = QUtils.getGradientDrawable(this, 8, R.color.theme_color)

    }

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.bt_submit -> {
                // Empty input only shows a prompt. Any other text, including spaces alone, is
                // saved exactly as typed.
                if (findViewById<EditText>(R.id.et_app_pwd).text.isNotEmpty()) {
                    CatchUtils.setAPPLock(findViewById<EditText>(R.id.et_app_pwd).text.toString())
                    ToastUtils.showMessage(mActivity, "设置成功！")
                    QUtils.app_state = false
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtils.showMessage(mActivity, "请输入应用锁密码！")
                }
            }
        }
    }

}
