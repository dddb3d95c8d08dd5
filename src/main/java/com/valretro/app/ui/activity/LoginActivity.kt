/*
 * Drives a login screen that supports password login and, when the server allows it, login with a
 * phone verification code. onCreate wires the views and asks the server which login types are
 * allowed; the answer sets canLoginByCode and calls changeLogin once to put the form into its
 * starting mode. The current mode is not kept in a field but read back from whether the get-code
 * button is shown, and both changeLogin and submitLogin rely on that. A successful login writes
 * the token into QUtils.user and then fetches the full profile, and only that second call finishes
 * the activity with RESULT_OK.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.valretro.app.R
import com.valretro.app.bean.LoginCodeType
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LoginActivity : BaseActivity() {
    private var loginType = 1
    /**
     * Becomes true only when the server reports regcode == 1; until getLoginType answers it stays
     * false, so the change button opens registration instead of switching mode.
     */
    private var canLoginByCode = false

    /**是否同意协议*/
    private var isCheck: Boolean = true
    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.top_title).text = ""
        findViewById<ImageView>(R.id.login_iv_circle).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_forget).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_login_change).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_liability).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_forget_account).setOnClickListener(MyClick())
        // The submit button starts grey (color_ee); textChange recolors it once both fields hold
        // text.
        findViewById<TextView>(R.id.login_tv_submit).background =
            QUtils.getGradientDrawable(mActivity, 4, R.color.color_ee)
        findViewById<TextView>(R.id.tv_get_code).background =
            QUtils.getGradientDrawable(mActivity, 4, R.color.color_f4f)
        findViewById<EditText>(R.id.login_et_phone).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.login_et_pwd).addTextChangedListener(textChange)
        // Mode setup waits for this network reply; until it arrives, the layout's default
        // visibilities decide which mode the form is in.
        getLoginType()
    }

    override fun click(v: View?, arg: Int) {
        var intent: Intent? = null
        var bundle: Bundle? = null
        // Branches that open a screen only fill intent and bundle; the shared tail below starts
        // the activity, and it does nothing when intent stays null.
        when (v!!.id) {
            R.id.tv_liability -> {
                bundle = Bundle()
                bundle.putString("title", "免责声明")
                bundle.putString("type", "copyright")
                intent = Intent(mActivity, NewWebView::class.java)
            }
            R.id.tv_privacy -> {
                bundle = Bundle()
                bundle.putString("title", "隐私条款")
                bundle.putString("type", "privacy")
                intent = Intent(mActivity, NewWebView::class.java)
            }
            // The icon is set from the old value before the flip, so it shows the state after the
            // tap.
            R.id.login_iv_circle -> {//勾选协议
                if (isCheck) {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.mipmap.icon_check_not))
                } else {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.mipmap.icon_checked))
                }
                isCheck = !isCheck
            }
            R.id.top_back -> {//返回键
                finish()
            }
            R.id.tv_get_code -> {
                sendPhoneCode()
            }
            R.id.login_tv_forget -> {
                startActivity(Intent(mActivity, ForgetPwdActivity::class.java))
            }
            R.id.tv_login_change -> {//验证码登录
                // When code login is disabled, getLoginType has relabelled this button as a
                // register link, so the tap opens RegistActivity with whatever phone number is
                // typed, which may be empty.
                if (canLoginByCode) {
                    changeLogin()
                } else {
                    val phone = findViewById<EditText>(R.id.login_et_phone).text.toString()
                    startActivity(Intent(mActivity, RegistActivity::class.java).putExtra("phone", phone))
                }
            }
            R.id.login_tv_submit -> {//提交登录
                if (!isCheck) {
                    Toast.makeText(mActivity, "请阅读并勾选同意隐私政策", Toast.LENGTH_SHORT).show()
                    return
                }
                var phone = findViewById<EditText>(R.id.login_et_phone).text.toString()
                var pwd = findViewById<EditText>(R.id.login_et_pwd).text.toString()
                // In code mode the pwd field holds the verification code, so this check covers
                // both modes.
                if (phone.isEmpty() || pwd.isEmpty()) {
                    Toast.makeText(mActivity, "手机号/密码不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    submitLogin(phone, pwd)
                }
            }
        }

        // The bundle travels as one "data" extra rather than as separate extras; for example, the
        // privacy branch sends data = {title, type = "privacy"}.
        if (intent != null) {
            if (bundle != null) {
                intent.putExtra("data", bundle)
            }
            startActivity(intent)
        }
    }

    /**改变登录方式*/
    fun changeLogin() {
        // The get-code button's visibility is the mode flag: not shown means password mode, so
        // this call switches to code mode, and shown means code mode, so it switches back to
        // password mode.
        if (!findViewById<TextView>(R.id.tv_get_code).isShown) {
            /**验证码登录*/
            findViewById<TextView>(R.id.tv_get_code).visibility = View.VISIBLE
            findViewById<TextView>(R.id.login_tv_forget).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_login_way).text = "手机号码登陆"
            findViewById<TextView>(R.id.tv_login_change).text = "密码登陆"
            findViewById<EditText>(R.id.login_et_pwd).hint = "请输入验证码"
            // TYPE_CLASS_NUMBER brings up a numeric keyboard and shows the code unmasked; the else
            // branch restores masked password input.
            findViewById<EditText>(R.id.login_et_pwd).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.login_et_pwd).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.mipmap.icon_verification_code),
                null,
                null,
                null
            )
        } else {
            findViewById<TextView>(R.id.tv_get_code).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.login_tv_forget).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_login_way).text = "密码登陆"
            findViewById<TextView>(R.id.tv_login_change).text = "手机验证码"
            findViewById<EditText>(R.id.login_et_pwd).hint = "请输入密码"
            findViewById<EditText>(R.id.login_et_pwd).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<EditText>(R.id.login_et_pwd).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.mipmap.icon_pwd),
                null,
                null,
                null
            )
        }
    }

    /**判断登录类型*/
    fun getLoginType() {
        var map: MutableMap<String, Any> = mutableMapOf()
        RClient.getImpl(mActivity).getLoginType(map, object : ResponseCallBack<LoginCodeType?>() {
            override fun success(resultBean: LoginCodeType?) {
                if (resultBean != null) {
                    canLoginByCode = resultBean.regcode == 1
                    //如果允许手机验证码登录，初始状态下为验证码登录
                    //否则则只允许密码登录
                    if (canLoginByCode) {
                        // Hiding the button first forces changeLogin into code mode: regcode = 1
                        // gives GONE, then isShown is false, so the form ends in code mode with
                        // get-code visible.
                        findViewById<TextView>(R.id.tv_get_code).visibility = View.GONE
                        changeLogin()
                    } else {
                        // Showing the button first makes changeLogin switch to password mode,
                        // which hides it again; the label is then overwritten so the change button
                        // acts as a register link, as handled in click.
                        findViewById<TextView>(R.id.tv_get_code).visibility = View.VISIBLE
                        changeLogin()
                        findViewById<TextView>(R.id.tv_login_change).text = "注册"
                    }
                }
            }

            // The server message is only shown; the form keeps the layout's default mode.
            override fun fail(msg: String?) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**发送验证码*/
    fun sendPhoneCode() {
        var map: MutableMap<String, Any> = mutableMapOf()
        // The phone number is sent exactly as typed, with no local check for format or emptiness.
        map["type"] = "log"
        map["tel"] = findViewById<EditText>(R.id.login_et_phone).text.toString()
        RClient.getImpl(mActivity).sendPhoneCode(map, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show()
                // The button stays disabled until the countdown completes, which blocks repeated
                // sends in the meantime.
                findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                startCountDown()
            }

            override fun fail(msg: String?) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**开始倒计时*/
    var countdown: Int = 60
    private fun startCountDown() {
        // The blocking loop runs on the io scheduler so Thread.sleep does not freeze the UI, and
        // the values are delivered on the main thread; with countdown = 60 it emits 60, 59, …, 1
        // one second apart, then completes about 60 seconds later.
        Observable.create(object : ObservableOnSubscribe<Int> {
            // 每秒发出一次剩余秒数，结束后完成
            override fun subscribe(emitter: ObservableEmitter<Int>) {
                var remaining = countdown
                while (remaining > 0) {
                    emitter.onNext(remaining)
                    Thread.sleep(1000)
                    remaining--
                }
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(value: Int) {
                    // Formats the forget_countdown string with the remaining seconds.
                    findViewById<TextView>(R.id.tv_get_code).text =
                        resources.getString(R.string.forget_countdown, value)
                }

                override fun onError(e: Throwable) {
                }

                // Only completion re-enables the button; onError does nothing.
                override fun onComplete() {
                    findViewById<TextView>(R.id.tv_get_code).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                }
            })
    }

    /***输入框内容输入监听回调**/
    var textChange = (object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

            // The same watcher is attached to both fields, so an edit in either one re-runs this
            // check, and both must be non-empty.
            if (findViewById<EditText>(R.id.login_et_phone).text.isNotEmpty() && findViewById<EditText>(R.id.login_et_pwd).text.isNotEmpty()) {
                findViewById<TextView>(R.id.login_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 4, R.color.theme_color)
                findViewById<TextView>(R.id.login_tv_submit).isClickable = true
                findViewById<TextView>(R.id.login_tv_submit).setTextColor(getColor(R.color.black))
            } else {
                findViewById<TextView>(R.id.login_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 4, R.color.color_ee)
                findViewById<TextView>(R.id.login_tv_submit).isClickable = false
                findViewById<TextView>(R.id.login_tv_submit).setTextColor(getColor(R.color.color_99))
            }
        }

    })

    /**提交登录*/
    private fun submitLogin(phone: String, pwd: String) {
        var map: MutableMap<String, Any> = mutableMapOf()
        // Uses the same visibility flag as changeLogin: code mode sends tel + code to
        // loginCodelog, and password mode sends tel + pass to login; both pass the User to
        // loginSucceed.
        if (findViewById<TextView>(R.id.tv_get_code).isShown) {
            map["tel"] = phone
            map["code"] = pwd
            RClient.getImpl(mActivity).loginCodelog(map, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    loginSucceed(resultBean!!)
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg!!)
                }
            })
        } else {
            map["tel"] = phone
            map["pass"] = pwd
            RClient.getImpl(mActivity).login(map, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    loginSucceed(resultBean!!)
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg!!)
                }
            })
        }
    }

    fun loginSucceed(resultBean: User) {
        ToastUtils.showMessage(mActivity, "登录成功")
        // With an empty token only the toast appears; user state is untouched and the activity
        // stays open.
        if (resultBean.token.isNotEmpty()) {
            QUtils.user.token = resultBean.token
            QUtils.user.vip = resultBean.vip
            // The login response goes to CatchUtils.login here, and the full profile goes to it
            // again in getUserInfo.
            CatchUtils.login(resultBean)
            getUserInfo()
            QUtils.user.isLogin = true
            val msg = Message.obtain()
            msg.what = 1001
            msg.arg1 = 1
            // Sends 3001 to the handler registered under "shelf"; if none is registered, this step
            // is skipped.
            if (QUtils.handlers["shelf"] != null) {
                QUtils.handlers["shelf"]!!.sendEmptyMessage(3001)
            }
        }
    }

    /**获取个人信息*/
    private fun getUserInfo() {
        RClient.getImpl(mActivity).userInfo(mutableMapOf(), object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                // The profile response replaces QUtils.user entirely, so the token set by
                // loginSucceed and the id already held are copied out first and written back.
                var token: String = QUtils.user.token
                var id: Int = QUtils.user.id
                QUtils.user = resultBean!!
                QUtils.user.token = token
                QUtils.user.id = id
                QUtils.user.isLogin = true
                QUtils.user.icon = CatchUtils.getIconFromTel(QUtils.user.id)
                CatchUtils.login(QUtils.user)
                // The activity finishes only here; if the profile fetch fails, the failure is only
                // logged and the screen stays open even though isLogin is already true.
                setResult(RESULT_OK)
                finish()
            }

            override fun fail(msg: String?) {
                Logger.i("tag", msg.toString())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Fills the fields from the returned "username" and "password" extras; an empty string
        // leaves that field unchanged.
        if (resultCode == RESULT_OK) {
            var userName = data!!.getStringExtra("username")
            var passWord = data!!.getStringExtra("password")
            if (userName != "") {
                findViewById<EditText>(R.id.login_et_phone).setText(userName)
            }
            if (passWord != "") {
                findViewById<EditText>(R.id.login_et_pwd).setText(passWord)
            }
        }
    }
}
