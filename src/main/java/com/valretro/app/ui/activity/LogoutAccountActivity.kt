/*
 * Runs the account-cancellation screen. The user first requests a verification code for their
 * phone and then submits that code to cancel the account. A successful request disables the code
 * button and starts an RxJava countdown. The countdown loop sleeps on an io thread and delivers
 * each remaining second to the main thread, which updates the button label and re-enables the
 * button at the end. The shared countdown field is decremented by that background loop and reset
 * to 60 when it finishes. A successful cancellation clears login data, replaces the cached user
 * with a blank one and returns RESULT_OK.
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
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.LinkedHashMap

class LogoutAccountActivity: BaseActivity() {

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_account)
        findViewById<TextView>(R.id.top_title).text = "注销账号"
        findViewById<TextView>(R.id.tv_phone_hint).text = QUtils.user.tel
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_get_code).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_e8)
        findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_e8)
        // Submit follows the code field: when the field is empty it is grey and not clickable, and
        // when it has text it takes the theme colour and becomes clickable. For example, typing
        // "1" enables it and deleting that character disables it again.
        findViewById<EditText>(R.id.et_phone_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 4, R.color.color_e8)
                    findViewById<TextView>(R.id.tv_submit).isClickable = false
                } else {
                    findViewById<TextView>(R.id.tv_submit).background = QUtils.getGradientDrawable(mActivity, 4, R.color.theme_color)
                    findViewById<TextView>(R.id.tv_submit).isClickable = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun click(v: View?, arg: Int) {
        // v is force-unwrapped here, and ids other than these three fall through with no action.
        when(v!!.id){
            R.id.top_back -> finish()
            R.id.tv_get_code -> sendPhoneCode()
            R.id.tv_submit -> submitLogout()
        }
    }

    private fun submitLogout(){
        val map = LinkedHashMap<String, Any>()
        // The code is sent exactly as typed, with no trimming or length check in this method.
        map["code"] = findViewById<EditText>(R.id.et_phone_code).text.toString()

        RClient.getImpl(mActivity).getUserCancel(map, object : ResponseCallBack<User>(){
            override fun success(resultBean: User) {
                ToastUtils.showMessage(mActivity, "注销成功")
                // 退出登录
                CatchUtils.logout()
                // Swapping in an empty User means later reads of QUtils.user no longer see the
                // cancelled account.
                QUtils.user = User()
                // RESULT_OK tells the launching screen that the account is gone.
                setResult(RESULT_OK)
                finish()
            }

            override fun fail(msg: String) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }

    private fun sendPhoneCode(){
        val map = LinkedHashMap<String, Any>()
        map["type"] = "tel"

        RClient.getImpl(mActivity).sendPhoneCode(map, object : ResponseCallBack<User>(){
            override fun success(resultBean: User) {
                Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show()

                // The button is disabled before the countdown starts so that extra taps can't
                // launch a second loop, and onComplete enables it again.
                findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                startCountDown()
            }

            override fun fail(msg: String) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * The counter starts each run at 60. The io thread reads and decrements it, and
     * CountDownSubscriber sets it back to 60 when the loop ends.
     */
    var countdown = 60

    // Emits the remaining seconds once per second, then resets the counter
    private class CountDownSubscriber(activity: LogoutAccountActivity): ObservableOnSubscribe<Int> {
        /**
         * The activity is held weakly so the emitter does not hold a strong reference to it.
         */
        private val mWeak = WeakReference(activity)

        override fun subscribe(emitter: ObservableEmitter<Int>) {
            val activity = mWeak.get()
            // Each value is emitted before it is decremented. Starting from 60, the loop sends 60,
            // 59, …, 1 at one-second intervals and stops once the counter reaches 0. If the
            // activity is already gone, the loop is skipped and the emitter completes at once.
            while (activity != null && activity.countdown > 0){
                emitter.onNext(activity.countdown)
                activity.countdown--
                Thread.sleep(1000)
            }

            if(activity != null){
                activity.countdown = 60
            }

            emitter.onComplete()
        }

    }

    private fun startCountDown(){
        // subscribeOn(io) keeps Thread.sleep off the UI thread, and observeOn(mainThread) lets
        // onNext and onComplete update views. The Disposable and any error are ignored.
        Observable.create(CountDownSubscriber(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Int) {
                    findViewById<TextView>(R.id.tv_get_code).text = resources.getString(R.string.forget_countdown, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    findViewById<TextView>(R.id.tv_get_code).text = "重新获取验证码"

                    findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                }

            })
    }
}
