/*
 * Replaces the account's phone number in two steps. In step one (mState 1) the user proves
 * identity, either with an SMS code (mType 1) or, after tapping the no-phone option, with the
 * login password (mType 2), and the server returns a key kept in mCkey. Step two (mState 2) shows
 * a new-number field, sends a code to that number, and submits the number, code and key. On
 * success the cached user gets the new phone, token and id, is saved through CatchUtils.login, and
 * the activity returns RESULT_OK. Three text watchers enable submit only when the current step's
 * fields are filled, and a background countdown keeps the get-code control disabled between sends.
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
import com.valretro.app.bean.EmailKeyDataBean
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class BindPhoneActivity : BaseActivity() {
    /**
     * Seconds left before another code can be requested. The loop in startCountDown decrements it
     * and stops once it is no longer above zero, so writing 0 here from elsewhere ends a running
     * countdown early.
     */
    var countdown = 60

    //当前状态 1,验证身份 2.更换手机号
    var mState = 1

    //验证类型 1.验证码 2.登录密码
    var mType = 1

    //身份验证后返回的 ckey
    var mCkey: String = ""

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bind_phone_layout)
        initView()
    }

    /**
     * Shows the current number from the cached user as a hint, wires the controls and attaches the
     * watchers. Submit starts with the grey drawable, and the watchers later switch it to the
     * theme color.
     */
    private fun initView() {
        findViewById<TextView>(R.id.top_title).text = "更换手机号"
        findViewById<TextView>(R.id.tv_phone_hint).text = QUtils.getUser().tel
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_not_phone).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).background = QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_e8)

        // This watcher acts only in step two, where submit needs both a new number and a code. In
        // step one, typing here changes nothing.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (mState == 2) {
                    if (s.isNullOrEmpty() || findViewById<EditText>(R.id.et_code).text.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_submit).isEnabled = false
                        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
                    } else {
                        findViewById<TextView>(R.id.tv_submit).isEnabled = true
                        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.theme_color)
                    }
                }
            }
        })
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Since && binds tighter than ||, this reads "code empty, or (step two and phone
                // empty)". For example, with mState 1 and code "1234", submit is enabled without a
                // phone number.
                if (s.isNullOrEmpty() || mState == 2 && findViewById<EditText>(R.id.et_phone).text.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false

                } else {
                    findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.theme_color)
                    findViewById<TextView>(R.id.tv_submit).isEnabled = true
                }
            }
        })

        findViewById<EditText>(R.id.et_user_pwd).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // This watcher decides submit only in password mode. In code mode the et_code
                // watcher does.
                if (mType == 2) {
                    if (s.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.color_e8)
                        findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    } else {
                        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 2, R.color.theme_color)
                        findViewById<TextView>(R.id.tv_submit).isEnabled = true
                    }
                }
            }
        })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            //返回
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.tv_get_code -> {
                sendPhoneCode()
            }
            //没有绑定了手机号码
            com.btys.app.R.id.tv_not_phone -> {
                // Switches step one to password verification by hiding code entry and showing the
                // password field.
                findViewById<TextView>(R.id.tv_not_phone).visibility = View.GONE
                findViewById<EditText>(R.id.et_user_pwd).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_get_code).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.et_code).visibility = View.INVISIBLE
                mType = 2

                // Submit stays disabled until the password watcher sees text, because the newly
                // shown field may be empty.
                findViewById<TextView>(R.id.tv_submit).isEnabled = false

            }
            com.btys.app.R.id.tv_submit -> {
                submitData()

            }
        }
    }

    /**
     * 发送验证码
     */
    fun sendPhoneCode() {
        val map: MutableMap<String, Any> = mutableMapOf()
        // In step one the request carries only type "tel". In step two it carries type "log" plus
        // the entered number, and an empty number stops here before any request is made.
        if (mState == 1) {
            map["type"] = "tel"
        } else if (mState == 2) {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            if (phone == "") {
                ToastUtils.showMessage(mActivity, "请检查手机号码")
                return
            }
            map["type"] = "log"
            map["tel"] = phone
        }
        RClient.getImpl(mActivity).sendPhoneCode(map, object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) {
                Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show()
                // The control stays disabled until the countdown's onComplete re-enables it.
                findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                startCountDown()
            }

            override fun fail(msg: String?) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Emits 60, 59, … 1, one second apart, from an io thread, and each value is shown on the main
     * thread through forget_countdown. After emitting 1, the decrement reaches 0, the loop exits,
     * and onComplete resets the text and re-enables the control about 60 s after subscribing. Each
     * call restarts at 60. If countdown is set to 0 during a sleep, the following decrement makes
     * it -1 and the loop ends at the next check.
     */
    private fun startCountDown() {
        Observable.create<Int> { emitter ->
            // 每秒发送一次剩余秒数，countdown 被置为 0 时提前结束
            countdown = 60
            while (countdown > 0) {
                emitter.onNext(countdown)
                Thread.sleep(1000)
                countdown--
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable?) {}

            override fun onNext(t: Int?) {
                findViewById<TextView>(R.id.tv_get_code).text = resources.getString(R.string.forget_countdown, t)
            }

            override fun onError(e: Throwable?) {}

            override fun onComplete() {
                findViewById<TextView>(R.id.tv_get_code).text = "重新获取验证码"
                findViewById<TextView>(R.id.tv_get_code).isEnabled = true
            }
        })
    }

    private fun submitData() {
        // Step one sends only the code or only the password, depending on mType. Step two sends
        // the new number, the code and the step-one key together.
        if (mState == 1) {
            val map: MutableMap<String, Any> = mutableMapOf()
            if (mType == 1) {
                map["code"] = findViewById<EditText>(R.id.et_code).text.toString()
            } else if (mType == 2) {
                map["pass"] = findViewById<EditText>(R.id.et_user_pwd).text.toString()
            }
            RClient.getImpl(mActivity).getUserVerifytel(map, object : ResponseCallBack<EmailKeyDataBean>() {
                override fun success(resultBean: EmailKeyDataBean?) {
                    if (mState == 2) {
                        ToastUtils.showMessage(mActivity, "更换成功")
                        setResult(RESULT_OK)
                        finish()
                    }
                    // The returned cKey is required by the step-two request, and mState 2 makes
                    // the watchers and the next submit follow the new-number rules.
                    mCkey = resultBean!!.cKey
                    mState = 2
                    findViewById<EditText>(R.id.et_phone).visibility = View.VISIBLE
                    findViewById<View>(R.id.line1).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_not_phone).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_phone_hint).visibility = View.INVISIBLE
                    // Clearing the code fires the et_code watcher with empty text, which greys out
                    // and disables submit until the new code is entered.
                    findViewById<EditText>(R.id.et_code).setText("")
                    findViewById<EditText>(R.id.et_code).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_get_code).visibility = View.VISIBLE
                    // Ends any countdown left from the step-one send, so the get-code control
                    // re-enables within about a second for the new number.
                    countdown = 0
                    findViewById<EditText>(R.id.et_user_pwd).visibility = View.INVISIBLE

                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                }

            })

        } else if (mState == 2) {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            val map: MutableMap<String, Any> = mutableMapOf()
            map["tel"] = phone
            map["code"] = findViewById<EditText>(R.id.et_code).text.toString()
            map["ckey"] = mCkey
            RClient.getImpl(mActivity).getUserEdittel(map, object : ResponseCallBack<User>() {
                override fun success(resultBean: User?) {
                    ToastUtils.showMessage(mActivity, "更换成功！")
                    // The phone, the token and id from the response are written onto the user
                    // returned by QUtils.getUser(), which is then passed to CatchUtils.login to be
                    // stored.
                    QUtils.getUser().tel = phone
                    QUtils.getUser().token = resultBean!!.token
                    QUtils.getUser().id = resultBean.id
                    CatchUtils.login(QUtils.getUser())
                    setResult(RESULT_OK)
                    finish()
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg!!)
                }

            })
        }
    }
}
