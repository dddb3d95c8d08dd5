/*
 * Emits 60 down to 1, one second apart, mirroring each value into the activity's countdown field.
 * It then sets the field to -1 and completes. It sleeps on the subscribing thread, so it must be
 * subscribed off the main thread.
 */
package com.valretro.app.ui.activity

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/** 找回密码验证码倒计时: 每秒发出剩余秒数, 结束前 countdown 不为 -1 (不能再次获取) */
class ForgetPwdCountDown(private val activity: ForgetPwdActivity) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        activity.countdown = 60
        while (activity.countdown > 0) {
            emitter.onNext(activity.countdown)
            Thread.sleep(1000)
            activity.countdown--
        }
        activity.countdown = -1
        emitter.onComplete()
    }
}
