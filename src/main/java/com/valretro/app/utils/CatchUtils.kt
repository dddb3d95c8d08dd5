/*
 * Stores the logged-in user as Gson JSON, an app-lock string and one integer parameter in the
 * private "catch" SharedPreferences, fetched afresh on each access through the sp getter. login
 * also marks the user logged in and sets QUtils.user; logout removes only the stored JSON and
 * leaves QUtils.user as it is.
 */
package com.valretro.app.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.valretro.app.bean.User
import com.valretro.app.ui.base.MyApplication

/** 本地保存: 登录用户, 应用锁, 应用参数 */
object CatchUtils {
    class AppParams(val moduleSite: Int)

    private val sp: SharedPreferences
        get() = MyApplication.getInstance().getSharedPreferences("catch", Context.MODE_PRIVATE)

    fun login(user: User) {
        user.isLogin = true
        QUtils.user = user
        sp.edit().putString("user", Gson().toJson(user)).apply()
    }

    fun logout() {
        sp.edit().remove("user").apply()
    }

    /** 启动时恢复登录用户 */
    fun getUser(): User = sp.getString("user", null)?.let { Gson().fromJson(it, User::class.java) } ?: User()

    /** 同一用户再次登录时沿用本地头像 */
    fun getIconFromTel(id: Int): Int = getUser().takeIf { it.id == id }?.icon ?: 0

    fun setAPPLock(pwd: String) {
        sp.edit().putString("app_lock", pwd).apply()
    }

    fun setAppParams(moduleSite: Int) {
        sp.edit().putInt("module_site", moduleSite).apply()
    }

    fun getAppParams() = AppParams(sp.getInt("module_site", 0))
}
