/*
 * Sets up process-wide values at start: the instance getInstance returns, the bold score typeface,
 * the version name and the user read through CatchUtils into QUtils.
 */
package com.valretro.app.ui.base

import android.app.Application
import android.graphics.Typeface
import com.valretro.app.BuildConfig
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils

class MyApplication : Application() {
    // 分数等数字所用字体
    lateinit var scoreTypeFace: Typeface

    override fun onCreate() {
        super.onCreate()
        instance = this
        scoreTypeFace = Typeface.DEFAULT_BOLD
        QUtils.verName = BuildConfig.VERSION_NAME
        QUtils.user = CatchUtils.getUser()
    }

    companion object {
        /**
         * Calling getInstance before onCreate throws, as this lateinit is still unset.
         */
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance
    }
}
