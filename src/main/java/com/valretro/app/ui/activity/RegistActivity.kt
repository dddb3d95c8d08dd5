/*
 * Lets the user register with a phone number and password, with the phone field prefilled from the
 * intent. The submit view starts styled with color_ee. One TextWatcher shared by both fields
 * restyles it with the theme colour and makes it clickable once both fields hold text. click first
 * checks the agreement toggle kept in isCheck, then checks for non-empty fields, and then calls
 * regist, which posts tel and pass and closes the screen when the server succeeds. The liability
 * and privacy branches build an intent for NewWebView, which is launched at the end of click.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import java.util.LinkedHashMap

class RegistActivity : BaseActivity() {
    var phone: String = ""
    /**
     * Agreement state. It starts true, so submission is allowed until the user taps the circle to
     * uncheck it.
     */
    private var isCheck: Boolean = true

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regist)
        phone = intent.getStringExtra("phone").toString()
        findViewById<ImageView>(R.id.login_iv_circle).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_submit).background = QUtils.getGradientDrawable(getMActivity(), 4, R.color.color_ee)
        findViewById<EditText>(R.id.login_et_phone).setText(phone)
        // The watcher is added after setText, so the prefilled phone does not run it. The submit
        // view keeps its starting style until either field is edited.
        findViewById<EditText>(R.id.login_et_phone).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.login_et_pwd).addTextChangedListener(textChange)
    }

    override fun click(v: View?, arg: Int) {
        // Only the web-page branches set intent; the other branches leave it null, so nothing is
        // launched below.
        var intent: Intent? = null
        var bundle: Bundle? = null
        when (v!!.id) {
            R.id.login_tv_submit -> {
                if (!isCheck) {
                    Toast.makeText(getMActivity(), "请阅读并勾选同意隐私政策", Toast.LENGTH_SHORT).show()
                    return
                }
                val phone = findViewById<EditText>(R.id.login_et_phone)!!.text.toString()
                val pwd = findViewById<EditText>(R.id.login_et_pwd)!!.text.toString()
                if (phone.isNotEmpty() && pwd.isNotEmpty()) {
                    regist(phone, pwd)
                } else {
                    Toast.makeText(getMActivity(), "手机号/密码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            R.id.top_back -> finish()
            R.id.tv_liability -> {
                intent = Intent(getMActivity(), NewWebView::class.java)
                bundle = Bundle()
                bundle.putString("title", "免责声明")
                bundle.putString("type", "copyright")
            }
            R.id.tv_privacy -> {
                intent = Intent(getMActivity(), NewWebView::class.java)
                bundle = Bundle()
                bundle.putString("title", "隐私条款")
                bundle.putString("type", "privacy")
            }
            R.id.login_iv_circle -> {
                if (isCheck) {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.mipmap.icon_check_not))
                } else {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.mipmap.icon_checked))
                }
                // The icon is chosen from the old value before flipping: tapping while checked
                // shows the unchecked icon and sets isCheck to false.
                isCheck = !isCheck
            }
        }
        if (intent != null) {
            // The title and type travel as a nested Bundle under the "data" key, not as top-level
            // extras.
            if (bundle != null) intent.putExtra("data", bundle)
            startActivity(intent)
        }
    }


    fun regist(phone: String, pwd: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["tel"] = phone
        params["pass"] = pwd
        RClient.getImpl(getMActivity()).register(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                ToastUtils.showMessage(getMActivity(), "注册成功")
                finish()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(getMActivity(), msg!!)
            }
        })
    }

    /**
     * Created with the activity object, before onCreate runs, so it exists when the fields
     * register it; findViewById runs only on each edit. Example: phone "138" with an empty
     * password gives color_ee and not clickable, and typing one password character switches it to
     * the theme colour and clickable.
     */
    var textChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (findViewById<EditText>(R.id.login_et_phone).text.length > 0 && findViewById<EditText>(R.id.login_et_pwd).text.length > 0) {
                findViewById<TextView>(R.id.login_tv_submit).background = QUtils.getGradientDrawable(getMActivity(), 4, R.color.theme_color)
                findViewById<TextView>(R.id.login_tv_submit).isClickable = true
                findViewById<TextView>(R.id.login_tv_submit).setTextColor(getColor(R.color.black))
            } else {
                findViewById<TextView>(R.id.login_tv_submit).background = QUtils.getGradientDrawable(getMActivity(), 4, R.color.color_ee)
                findViewById<TextView>(R.id.login_tv_submit).isClickable = false
                findViewById<TextView>(R.id.login_tv_submit).setTextColor(getColor(R.color.color_99))
            }
        }
    }
}
