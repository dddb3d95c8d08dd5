/*
 * Two-step password reset screen. The first press of the submit button validates the phone and
 * code fields, hides them and reveals the new-password field. The second press sends phone,
 * password and code to RClient.userPass and closes the screen on success. The code button asks
 * RClient.sendPhoneCode for a verification code. On success it starts an RxJava countdown, fed by
 * ForgetPwdCountDown, that rewrites the button label on the main thread.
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
import com.valretro.app.utils.QUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ForgetPwdActivity : BaseActivity() {
    /**
     * 1 means the phone and code step, 2 means the new-password step. It becomes 2 only after step
     * one passes and is never reset, so every later submit press sends the change request.
     */
    private var mType = 1
    /**
     * -1 means no countdown is running; this class only reads it, and the code button ignores taps
     * for any other value.
     */
    var countdown: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        val title = findViewById<TextView>(R.id.top_title)
        title.text = "找回密码"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.forgetPwd_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_phone_code).setOnClickListener(MyClick())
        val cvPhoneCode = findViewById<TextView>(R.id.tv_phone_code)
        cvPhoneCode.background = QUtils.getGradientDrawable(
            mActivity!!, 4,
            R.color.color_f4f
        )
        val cvSubmit = findViewById<TextView>(R.id.forgetPwd_tv_submit)
        cvSubmit.background = QUtils.getGradientDrawable(
            mActivity!!, 4,
            R.color.color_ee
        )

    }


    override fun getStateView(): View
        = findViewById(R.id.top_view_state)

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.forgetPwd_tv_submit -> {
                val phone = findViewById<EditText>(R.id.forgetPwd_et_phone)
                val phoneNumber = phone.text.toString()
                val code = findViewById<EditText>(R.id.forgetPwd_et_code)
                val codeNumber = code.text.toString()
                val pwd = findViewById<EditText>(R.id.forgetPwd_et_newPwd)
                val pwdString = pwd.text.toString()
                if (mType == 1) {
                    // Step one checks only emptiness and length. For example, "1234567890" has 10
                    // characters and gets the format error, while any 11 characters pass here.
                    if (phoneNumber.isEmpty() || codeNumber.isEmpty()) {
                        Toast.makeText(mActivity, "内容不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (phoneNumber.length != 11) {
                        Toast.makeText(mActivity, "手机号格式错误", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The phone field is made INVISIBLE rather than GONE. Step two still reads its
                    // text, and the field keeps its layout space.
                    phone.visibility = View.INVISIBLE
                    code.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_phone_code).visibility = View.GONE
                    findViewById<View>(R.id.forgetPwd_line2).visibility = View.GONE
                    pwd.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pwd_hint).visibility = View.VISIBLE
                    mType = 2
                } else if (mType == 2) {
                    // Step two reads all three fields again. The new password is sent as typed,
                    // with no check in this code.
                    sendChangeMessage(phoneNumber, pwdString, codeNumber)
                }
            }
            com.btys.app.R.id.top_back -> finish()
            com.btys.app.R.id.tv_phone_code -> {
                // Blocks repeat requests while a countdown is in progress.
                if (countdown != -1) return
                val phoneString = findViewById<EditText>(com.valretro.app.R.id.forgetPwd_et_phone)
                val v = phoneString!!.text.toString()
                if (v.isEmpty()) {
                    Toast.makeText(mActivity, "手机号为空", Toast.LENGTH_SHORT).show()
                    return
                }
                getPhoneCode(v)
            }
        }
    }

    /**
     * 发送更改
     */
    private fun sendChangeMessage(phone: String, pwdString: String, codeNumber: String) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["tel"] = phone
        map["pass"] = pwdString
        map["code"] = codeNumber
        // On success a toast is shown and the screen closes. On failure the screen stays on step
        // two, so the user can edit the password and press submit again.
        RClient.getImpl(mActivity!!).userPass(map, object : ResponseCallBack<User?>() {
            override fun success(resultBean: User?) {
                Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            override fun fail(msg: String?) {
                // msg!! throws if the failure arrives without a message.
                Toast.makeText(mActivity, msg!!, Toast.LENGTH_SHORT).show()
            }
        })
    }

	/**
	 * 获取手机验证码
	 */
	private fun getPhoneCode(phone: String) {
		val map: MutableMap<String, Any> = LinkedHashMap()
		map["type"] = "tel"
		map["tel"] = phone
		RClient.getImpl(mActivity!!).sendPhoneCode(map, object : ResponseCallBack<User?>() {
			override fun success(resultBean: User?) {
				Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show()
				// The countdown starts only after the server accepts the send. A failed send
				// leaves the button ready for another tap.
				startCountDown()
			}

			override fun fail(msg: String?) {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
			}
		})
	}

	private fun startCountDown() {
		// rxJava计时器
		Observable.create<Int>(ForgetPwdCountDown(this))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : Observer<Int> {
				override fun onSubscribe(d: Disposable) {

				}

				override fun onNext(t: Int) {
					val cv = findViewById<TextView>(R.id.tv_phone_code)
					// Each emitted number is formatted into the forget_countdown string. For
					// example, emitting 59 puts that string, filled with 59, on the button.
					cv.text = resources!!.getString(R.string.forget_countdown,t)
				}

				// An error leaves the label showing the last number emitted.
				override fun onError(e: Throwable) {

				}

				// Completion restores the button's original prompt.
				override fun onComplete() {
					val cv = findViewById<TextView>(R.id.tv_phone_code)
					cv.text = "获取验证码"
				}

			})
	}
}
