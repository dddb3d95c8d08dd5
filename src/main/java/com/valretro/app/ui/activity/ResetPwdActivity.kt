/*
 * Lets the signed-in user reset their password with a phone code. onCreate connects the three
 * input fields to one shared TextWatcher, which decides whether submit can be used. It also sends
 * the back, submit and get-code buttons through click. Asking for a code calls sendPhoneCode. If
 * that succeeds, an Rx countdown starts and the code button stays disabled until the countdown
 * completes. On submit, the two password fields must match before changePwd sends the new password
 * and code and closes the screen on success.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ResetPwdActivity : BaseActivity() {

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_pwd_activity)
        findViewById<TextView>(R.id.top_title).setText("重置密码")
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.resetPwd_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(MyClick())

        // All three fields share one watcher, so any edit checks again whether the submit button
        // may be used.
        findViewById<EditText>(R.id.et_phone_code).addTextChangedListener(editChange)
        findViewById<EditText>(R.id.resetPwd_et_newPwd).addTextChangedListener(editChange)
        findViewById<EditText>(R.id.resetPwd_et_confirmPwd).addTextChangedListener(editChange)

        findViewById<TextView>(R.id.tv_get_code).apply {
            background = QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
        }
        findViewById<TextView>(R.id.resetPwd_tv_submit).background =
            QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
        // This line must come after setOnClickListener above, because setting a click listener
        // makes the view clickable again. Placed here, it keeps the button off until the watcher
        // sees all fields filled.
        findViewById<TextView>(R.id.resetPwd_tv_submit).isClickable = false


        // Shows the stored user's phone number; the code request below sends only the "type"
        // entry, not this number.
        findViewById<TextView>(R.id.tv_phone).setText(QUtils.getUser().tel)
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> this@ResetPwdActivity.finish()
            com.btys.app.R.id.resetPwd_tv_submit -> {
                var newPwd = findViewById<EditText>(R.id.resetPwd_et_newPwd).text.toString()
                var confirmPwd = findViewById<EditText>(R.id.resetPwd_et_confirmPwd).text.toString()

                var code = findViewById<EditText>(R.id.et_phone_code).text.toString()
                // Only an exact string match passes: "abc12" against "abc13" shows the mismatch
                // toast and returns without a request. Empty input is not checked here, because
                // the watcher keeps submit unclickable until all three fields have text.
                if (newPwd != confirmPwd) {
                    Toast.makeText(mActivity, "两次输入的密码不同，请检查", Toast.LENGTH_SHORT).show()
                    return
                }
                changePwd(code,newPwd)
            }
            com.btys.app.R.id.tv_get_code->{
                sendPhoneCode()
            }
        }
    }


    fun sendPhoneCode(){
        val map = mutableMapOf<String, Any?>()
        map["type"]="tel"
        RClient.getImpl(mActivity).sendPhoneCode(
            map, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show()
                    // The button is disabled only on success, so a failed request leaves it free
                    // for another try. onComplete in startCountDown turns it back on.
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                    startCountDown()
                }

                override fun fail(msg: String) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
                }

            }
        )
    }

    // Shows the remaining seconds on the code button until a new code may be requested
    private fun startCountDown() {
        // ResetPwdCountDown produces the values on an IO thread. observeOn moves each value to the
        // main thread, because onNext and onComplete both change views.
        Observable.create(ResetPwdCountDown(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Int) {
                    // Each emitted Int is formatted into the forget_countdown string resource and
                    // shown on the code button.
                    findViewById<TextView>(R.id.tv_get_code).text = resources.getString(
                        R.string.forget_countdown,
                        t
                    )
                }

                override fun onComplete() {
                    findViewById<TextView>(R.id.tv_get_code).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                }
            })
    }

    var countdown = 60

    var editChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // The changed text s is ignored; each call reads all three fields again, which is why one
        // watcher can serve them all. When all have text, submit becomes clickable with the theme
        // background and black text. Clearing any one field puts back the grey, unclickable look.
        override fun afterTextChanged(s: Editable?) {
            if (findViewById<EditText>(R.id.et_phone_code).text.isNotEmpty() && findViewById<EditText>(
                    R.id.resetPwd_et_newPwd
                ).text.isNotEmpty() && findViewById<EditText>(R.id.resetPwd_et_confirmPwd).text.isNotEmpty()
            ) {
                findViewById<TextView>(R.id.resetPwd_tv_submit).isClickable = true
                findViewById<TextView>(R.id.resetPwd_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 4, R.color.theme_color)
                findViewById<TextView>(R.id.resetPwd_tv_submit).setTextColor(getColor(R.color.black))

            } else {
                findViewById<TextView>(R.id.resetPwd_tv_submit).isClickable = false
                findViewById<TextView>(R.id.resetPwd_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 4, R.color.color_e8)
                findViewById<TextView>(R.id.resetPwd_tv_submit).setTextColor(getColor(R.color.color_99))
            }
        }
    }


    /**
     * Sends the new password under "pass" and the phone code under "code". On success it shows a
     * toast and finishes the activity. On failure it shows the failure message and leaves the
     * typed values in place so they can be corrected.
     */
    private fun changePwd(code:String, newPwd:String) {
        val map = mutableMapOf<String, Any?>()
        map["pass"] = newPwd
        map["code"] = code
        RClient.getImpl(mActivity).userPass(
            map, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun fail(msg: String) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
                }

            }
        )
    }
}
