/*
 * Lets the signed-in user edit their nickname. The field is prefilled from QUtils.user, and a text
 * watcher greys out and disables the submit button while the field is empty. A submit click sends
 * the non-empty text to RClient's getUserEdit, with an UpdateNameCallBack that receives the
 * response.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.net.RClient
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class UpdateUserNameActivity : BaseActivity() {
    override fun getStateView(): View = findViewById(R.id.top_view_state)

    /**
     * @delscription 昵称修改界面
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_name_activity)
        findViewById<TextView>(R.id.top_title).text = "修改昵称"

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        // The watcher is attached only after this prefill, so at start the button keeps the theme
        // colour and stays clickable even if the stored nickname is empty; the check in click
        // still catches that case.
        findViewById<EditText>(R.id.et_name).setText(QUtils.user.nickname)

        // 设置背景色
        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 5, R.color.theme_color)
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 0) {
                    // Setting isClickable here after the listener was registered matters, because
                    // registering a click listener makes the view clickable again.
                    findViewById<TextView>(R.id.tv_submit).isClickable = false
                    findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 5, R.color.color_99)
                } else {
                    findViewById<TextView>(R.id.tv_submit).isClickable = true
                    findViewById<TextView>(R.id.tv_submit).background =
                        QUtils.getGradientDrawable(mActivity, 5, R.color.theme_color)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun click(v: View, arg: Int) {
        when (v.id) {
            R.id.top_back -> {
                finish()
            }
            R.id.tv_submit -> {
                var nameString = findViewById<EditText>(R.id.et_name).getText().toString()
                // Only an exactly empty string is rejected here; text made only of spaces is sent
                // as it is.
                if (nameString == "") {
                    ToastUtils.showMessage(mActivity, "昵称不能为空!")
                    return
                } else {
                    updateName(nameString)
                }
            }

        }
    }

    /**
     * @delscription 更新用户昵称
     */
    fun updateName(name: String) {
        // The request body holds a single "nickname" entry, and the same name is also handed to
        // the callback separately from the map.
        var keyValues = mutableMapOf<String, Any>()
        keyValues?.set("nickname", name)
        RClient.getImpl(mActivity)
            .getUserEdit(keyValues, UpdateNameCallBack(this, name))
    }

}
