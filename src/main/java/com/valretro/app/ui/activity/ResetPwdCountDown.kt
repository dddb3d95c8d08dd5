/*
 * Emits activity.countdown down to 1, sleeping a second after each on the subscribing thread, then
 * completes; countdown 3 emits 3, 2, 1 over about three seconds.
 */
package com.valretro.app.ui.activity

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/** 修改密码验证码倒计时: 每秒发出剩余秒数 */
class ResetPwdCountDown(private val activity: ResetPwdActivity) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        for (i in activity.countdown downTo 1) {
            emitter.onNext(i)
            Thread.sleep(1000)
        }
        emitter.onComplete()
    }
}
