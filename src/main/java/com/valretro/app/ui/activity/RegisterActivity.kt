/*
 * Registers an account from a phone number, a password and an SMS code entered on one screen.
 * Tapping the code view calls sendPhoneCode, which needs a non-empty number. When the server
 * accepts, it starts a countdown that rewrites that view's label once per second. Tapping submit
 * checks that all three fields are filled and that the number has exactly 11 characters, and then
 * sendRegister posts tel, pass, code and ckey. Success closes the screen, and any failure shows
 * the server message as a toast.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.LinkedHashMap

/**
 * 注册
 */
class RegisterActivity : BaseActivity() {
    private var TAG = "RegisterActivity"
    /**
     * Starting value in seconds for the code countdown. It is read when startCountDown subscribes,
     * so changing it affects only later countdowns.
     */
    var countdown: Int = 60
    var mCkey: String = ""
    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        findViewById<TextView>(R.id.top_title).setText("注册账号")
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.register_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.register_tv_submit).background = QUtils.getGradientDrawable(getMActivity(), 10, R.color.theme_color)

    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> {
                finish()
            }
            R.id.register_tv_submit -> {
                val phone = findViewById<EditText>(R.id.register_et_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.register_et_pwd).text.toString()
                val code = findViewById<EditText>(R.id.tv_phone_code).text.toString()
                if (phone.isEmpty() || pwd.isEmpty() || code.isEmpty()) {
                    Toast.makeText(getMActivity(), "内容不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                // Length is the only format check here: a 10-character entry such as "1380013800"
                // is rejected, and any 11-character entry passes.
                if (phone.length != 11) {
                    Toast.makeText(getMActivity(), "手机号格式不对", Toast.LENGTH_SHORT).show()
                    return
                }

                sendRegister(phone, pwd, code)
            }
            R.id.tv_get_code -> {
                Logger.i(TAG, "获取验证码: ");
                sendPhoneCode();
            }

        }
    }

    fun sendPhoneCode() {
        val phone = findViewById<EditText>(R.id.register_et_phone).getText().toString()
        // Only an empty field is refused here. The 11-character check in click applies to submit,
        // not to requesting a code.
        if (phone == "") {
            ToastUtils.showMessage(getMActivity(), "请检查手机号码")
            return
        }
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["tel"] = phone
        val client = RClient.getImpl(getMActivity())
        client.sendPhoneCode(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                Toast.makeText(getMActivity(), "发送成功", Toast.LENGTH_SHORT).show()
                startCountDown()
            }

            override fun fail(msg: String?) {
                Toast.makeText(getMActivity(), msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun startCountDown() {
        // emits the remaining seconds once per second, then completes
        Observable.create(ObservableOnSubscribe<Int> { emitter ->
            for (i in countdown downTo 1) {
                // With countdown at 60 this emits 60, 59, ..., 1 about one second apart, then
                // completes after the last sleep. The label therefore resets about 60 seconds
                // after the code was sent.
                emitter.onNext(i)
                // The sleep runs on the io scheduler chosen by subscribeOn, so the main thread is
                // not blocked. observeOn hands each value to the main thread before the label is
                // touched.
                Thread.sleep(1000)
            }
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int?> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Int?) {
                        // The remaining seconds are formatted into the forget_countdown string
                        // resource.
                        findViewById<TextView>(R.id.tv_get_code).text = (resources.getString(R.string.forget_countdown, t))
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {
                        // Restores the original label after the final emission.
                        findViewById<TextView>(R.id.tv_get_code).text = ("获取验证码")
                    }
                })
    }


    /**
     * Called only after click's validation passes. The returned User is not read; only success or
     * failure matters.
     */
    private fun sendRegister(phone: String, pwd: String, code: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["tel"] = phone
        params["pass"] = pwd
        params["code"] = code
        params["ckey"] = mCkey
        val client = RClient.getImpl(getMActivity())
        client.userRegister(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                Toast.makeText(getMActivity(), "注册成功", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun fail(msg: String?) {
                Toast.makeText(getMActivity(), msg, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
