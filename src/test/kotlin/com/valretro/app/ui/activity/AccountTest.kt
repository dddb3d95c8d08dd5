/*
 * Drives the account screens end to end under Robolectric against the shared stub server. Each
 * test opens activities the way the app starts them, types into fields, clicks views and waits for
 * the expected toast. It then checks both the client state (QUtils.user and the user cached by
 * CatchUtils) and the server's account store. Screens started by another screen are followed
 * through next(), which takes the intent that screen started. Results are handed back with
 * receiveResult, because built activities do not pass results to each other on their own. setUp
 * logs out before every test, and tests that change server settings or system properties restore
 * them in finally blocks.
 */
package com.valretro.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.lzy.imagepicker.ui.ImageGridActivity
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** 账号: 登录、注册、密码、手机号、资料、退出、注销, 经由 app 打开的各页面 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = TestApp.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts logged out, whatever the previous test left.
     */
    @Before
    fun setUp() = TestApp.logout()

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * exist when this returns.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent = Intent(app, c)): T = Robolectric.buildActivity(c, intent).setup().get()

    /** The screen [from] started, opened with the intent it used. */
    private fun <T : Activity> next(from: Activity, c: Class<T>): T {
        // nextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; the assert fails if the screen started something else.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(c.name, intent.component!!.className)
        // Reusing the started intent keeps its extras, such as the phone number RegistActivity
        // shows.
        return open(c, intent)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun toast(text: String) {
        // Waits for the text rather than reading the latest toast once, because the toast follows
        // a server answer; the text doubles as the failure message.
        assertTrue(text, TestApp.await { ShadowToast.getTextOfLatestToast() == text })
        // Reset so that a later toast with the same text must really be shown again.
        ShadowToast.reset()
    }

    /**
     * Clicks a view inside the application's most recent popup window.
     */
    private fun popupClick(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /** LoginActivity once the server told it the login type. */
    private fun loginScreen(): LoginActivity = open(LoginActivity::class.java).also { a ->
        assertTrue(TestApp.await { a.text(R.id.tv_login_change) != "手机验证码" })
    }

    /**
     * Opens a new login screen, switches it to password mode and submits; callers check the
     * outcome on the returned activity.
     */
    private fun passwordLogin(tel: String, pass: String) = loginScreen().apply {
        click(R.id.tv_login_change) // 验证码登录 -> 密码登录
        type(R.id.login_et_phone, tel)
        type(R.id.login_et_pwd, pass)
        click(R.id.login_tv_submit)
    }

    private fun assertLoggedIn(a: Activity, tel: String) {
        // A successful login finishes the login screen with RESULT_OK, and both the in-memory user
        // and the cached user carry the phone number.
        assertTrue(TestApp.await { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(QUtils.user.isLogin)
        assertEquals(tel, QUtils.user.tel)
        assertEquals(tel, CatchUtils.getUser().tel)
    }

    private fun userInfo(): User {
        var user: User? = null
        // Reads the profile straight from the server with the current token; a failure is thrown
        // as an AssertionError from inside the callback.
        RClient.getImpl(app, false).userInfo(mutableMapOf(), object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) { user = resultBean }
            override fun fail(msg: String?) = throw AssertionError(msg)
        })
        TestApp.await { user != null }
        // user!! fails the test with a NullPointerException if no answer arrived while waiting.
        return user!!
    }

    private fun userInfoScreen() = open(UserInfoActivity::class.java)

    @Test
    fun logInByPassword() {
        server.account.add("13700000701", "secret1")
        val a = loginScreen()
        // The first tap switches from code login to password login, so the empty submit hits the
        // password form's check.
        a.click(R.id.tv_login_change)
        a.click(R.id.login_tv_submit)
        toast("手机号/密码不能为空")
        a.type(R.id.login_et_phone, "13700000701")
        a.type(R.id.login_et_pwd, "wrong1")
        a.click(R.id.login_tv_submit)
        toast("手机号或密码错误")
        // A wrong password leaves the screen open for another try.
        assertFalse(a.isFinishing)
        // The successful attempt uses a fresh login screen from passwordLogin.
        assertLoggedIn(passwordLogin("13700000701", "secret1"), "13700000701")
    }

    @Test
    fun logInBySmsCode() {
        val a = loginScreen()
        // Code login is the default mode, so the get-code button is visible and the password field
        // holds the code.
        assertTrue(a.findViewById<View>(R.id.tv_get_code).isShown) // 默认验证码登录
        a.type(R.id.login_et_phone, "13700000702")
        a.click(R.id.tv_get_code)
        toast("发送成功")
        // A code the server did not issue is refused; lastCode then supplies the one it did issue.
        a.type(R.id.login_et_pwd, "000000")
        a.click(R.id.login_tv_submit)
        toast("验证码错误")
        a.type(R.id.login_et_pwd, server.lastCode("13700000702")!!)
        a.click(R.id.login_tv_submit)
        assertLoggedIn(a, "13700000702")
    }

    @Test
    fun registerThenLogIn() {
        // With regcode 0 the switch button reads as register instead of toggling the login mode;
        // the finally block sets it back to 1 for the other tests.
        server.catalogue.addProperty("regcode", 0) // 不开放验证码登录: 切换按钮成为"注册"
        try {
            val login = loginScreen()
            assertEquals("注册", login.text(R.id.tv_login_change))
            login.type(R.id.login_et_phone, "13700000703")
            login.click(R.id.tv_login_change)
            // The register screen receives the phone number already typed on the login screen.
            val regist = next(login, RegistActivity::class.java)
            assertEquals("13700000703", regist.text(R.id.login_et_phone))
            regist.type(R.id.login_et_pwd, "secret3")
            regist.click(R.id.login_tv_submit)
            toast("注册成功")
            assertTrue(regist.isFinishing)
            // Opening registration again for the same number must be refused as already
            // registered.
            login.click(R.id.tv_login_change)
            val again = next(login, RegistActivity::class.java)
            again.type(R.id.login_et_pwd, "secret3")
            again.click(R.id.login_tv_submit)
            toast("该手机号已注册")
            // The original login screen is still open and logs in with the new password.
            login.type(R.id.login_et_pwd, "secret3")
            login.click(R.id.login_tv_submit)
            assertLoggedIn(login, "13700000703")
        } finally {
            server.catalogue.addProperty("regcode", 1)
        }
        // RegisterActivity: 注册需要短信验证码
        TestApp.logout()
        // The second half covers RegisterActivity, which needs an SMS code before registering.
        val register = open(RegisterActivity::class.java)
        register.type(R.id.register_et_phone, "13700000713")
        register.type(R.id.register_et_pwd, "secret13")
        register.click(R.id.tv_get_code)
        toast("发送成功")
        register.type(R.id.tv_phone_code, "000000")
        register.click(R.id.register_tv_submit)
        toast("验证码错误")
        register.type(R.id.tv_phone_code, server.lastCode("13700000713")!!)
        register.click(R.id.register_tv_submit)
        toast("注册成功")
        assertLoggedIn(passwordLogin("13700000713", "secret13"), "13700000713")
    }

    @Test
    fun resetForgottenPasswordThenLogIn() {
        server.account.add("13700000704", "secret4")
        val login = loginScreen()
        login.click(R.id.tv_login_change) // 验证码登录 -> 密码登录: 忘记密码? shows again
        assertTrue(login.findViewById<View>(R.id.login_tv_forget).isShown)
        login.click(R.id.login_tv_forget)
        val forget = next(login, ForgetPwdActivity::class.java)
        forget.type(R.id.forgetPwd_et_phone, "13700000704")
        forget.click(R.id.tv_phone_code)
        toast("发送成功")
        forget.type(R.id.forgetPwd_et_code, server.lastCode("13700000704")!!)
        // The first submit only checks the code; the new-password field then appears, and a second
        // submit saves the new password.
        forget.click(R.id.forgetPwd_tv_submit)
        assertEquals(View.VISIBLE, forget.findViewById<View>(R.id.forgetPwd_et_newPwd).visibility)
        forget.type(R.id.forgetPwd_et_newPwd, "newpass4")
        forget.click(R.id.forgetPwd_tv_submit)
        toast("修改成功")
        assertTrue(forget.isFinishing)
        // The old password no longer works after the reset.
        passwordLogin("13700000704", "secret4")
        toast("手机号或密码错误")
        assertLoggedIn(passwordLogin("13700000704", "newpass4"), "13700000704")
    }

    @Test
    fun changePasswordWhileLoggedIn() {
        TestApp.login("13700000705", "secret5")
        val info = userInfoScreen()
        info.click(R.id.userInfo_tv_resetPwdTip)
        val reset = next(info, ResetPwdActivity::class.java)
        // The reset screen shows the logged-in number, so the code goes to it without any number
        // being typed.
        assertEquals("13700000705", reset.text(R.id.tv_phone))
        reset.click(R.id.tv_get_code)
        toast("发送成功")
        reset.type(R.id.et_phone_code, server.lastCode("13700000705")!!)
        reset.type(R.id.resetPwd_et_newPwd, "newpass5")
        // A confirmation that differs from the new password is refused with a toast.
        reset.type(R.id.resetPwd_et_confirmPwd, "newpass6")
        reset.click(R.id.resetPwd_tv_submit)
        toast("两次输入的密码不同，请检查")
        reset.type(R.id.resetPwd_et_confirmPwd, "newpass5")
        reset.click(R.id.resetPwd_tv_submit)
        toast("修改成功")
        assertTrue(reset.isFinishing)
        TestApp.logout()
        // Only the new password is tried here.
        assertLoggedIn(passwordLogin("13700000705", "newpass5"), "13700000705")
    }

    @Test
    fun changeBoundPhone() {
        TestApp.login("13700000706")
        val info = userInfoScreen()
        info.click(R.id.update_phone)
        val bind = next(info, BindPhoneActivity::class.java)
        assertEquals("13700000706", bind.text(R.id.tv_phone_hint))
        bind.click(R.id.tv_get_code) // 原手机号的验证码
        toast("发送成功")
        // A wrong code for the old number is refused.
        bind.type(R.id.et_code, "000000")
        bind.click(R.id.tv_submit)
        toast("验证码错误")
        bind.type(R.id.et_code, server.lastCode("13700000706")!!)
        bind.click(R.id.tv_submit)
        // Once the old number is verified, the new-number field appears, and the same get-code
        // button then sends a code to the new number.
        assertTrue(TestApp.await { bind.findViewById<View>(R.id.et_phone).visibility == View.VISIBLE })
        bind.type(R.id.et_phone, "13700000716")
        bind.click(R.id.tv_get_code) // 新手机号的验证码
        toast("发送成功")
        bind.type(R.id.et_code, server.lastCode("13700000716")!!)
        bind.click(R.id.tv_submit)
        toast("更换成功！")
        assertTrue(bind.isFinishing)
        // Delivers the bind screen's result to the profile screen by hand; the profile screen then
        // finishes itself.
        shadowOf(info).receiveResult(bind.intent, shadowOf(bind).resultCode, null)
        assertTrue(info.isFinishing)
        assertEquals("13700000716", QUtils.user.tel)
        assertEquals("13700000716", userInfo().tel) // 新 token 有效
        // The account moved to the new number, so the old number no longer exists on the server.
        assertNull(server.account.byTel("13700000706"))
        TestApp.logout()
        // The password is unchanged by the move; the test expects the account set up by
        // TestApp.login to accept secret1.
        assertLoggedIn(passwordLogin("13700000716", "secret1"), "13700000716")
    }

    @Test
    fun editNicknameSexAndAvatar() {
        TestApp.login("13700000707")
        val info = userInfoScreen()
        info.click(R.id.userInfo_tv_iconTip)
        val edit = next(info, UserUpdateDataActivity::class.java)
        // 昵称
        edit.click(R.id.name_hint)
        val name = next(edit, UpdateUserNameActivity::class.java)
        name.type(R.id.et_name, "小七")
        name.click(R.id.tv_submit)
        toast("修改成功")
        assertTrue(name.isFinishing)
        // Hands the nickname screen's result intent back so the edit screen can show the new name.
        shadowOf(edit).receiveResult(name.intent, shadowOf(name).resultCode, shadowOf(name).resultIntent)
        assertEquals("小七", edit.text(R.id.tv_username))
        // 性别
        edit.click(R.id.tv_sex)
        // The sex row opens a popup; tv_girl is expected to end up as sex 2 on the server.
        popupClick(R.id.tv_girl)
        assertTrue(TestApp.await { edit.text(R.id.tv_sex_hint) == "女" })
        // 头像: 选择器 -> 裁剪 -> 上传
        val picture = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png")
        // A real 60 by 40 PNG in the app's pictures folder gives the picker a file to list and the
        // crop screen an image to decode.
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture)
        // Grants the permissions the picker and edit screen may check, so no permission request
        // stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        edit.click(R.id.userInfo_tv_iconTip)
        popupClick(R.id.btn_camera)
        // Peeks without consuming, so this intent can later serve as the request when the picker's
        // result is returned; next() then consumes it.
        val pickIntent = shadowOf(edit).peekNextStartedActivity()
        val picker = next(edit, ImageGridActivity::class.java)
        val grid = picker.findViewById<AdapterView<*>>(android.R.id.list)
        // Finds the grid row whose item prints as the written file's path; first throws if the
        // picker did not list the file.
        val index = (0 until grid.adapter.count).first { grid.adapter.getItem(it).toString() == picture.path }
        grid.performItemClick(null, index, index.toLong())
        // button1 confirms the selection and finishes the picker with its result.
        picker.click(android.R.id.button1)
        assertTrue(picker.isFinishing)
        shadowOf(edit).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The picker's result makes the edit screen start the crop screen, and the crop screen's
        // confirmed result starts the upload.
        val clip = next(edit, ClipImageActivity::class.java)
        clip.click(R.id.tv_confirm)
        assertTrue(clip.isFinishing)
        shadowOf(edit).receiveResult(clip.intent, shadowOf(clip).resultCode, shadowOf(clip).resultIntent)
        // The upload finishes in the background, so the test waits until the server stores a
        // picture for the account.
        assertTrue(TestApp.await { server.account.byTel("13700000707")!!.pic.isNotEmpty() })

        val user = userInfo()
        assertEquals("小七", user.nickname)
        // 2 is the value that the tv_girl choice produced.
        assertEquals(2, user.sex)
        assertTrue(user.pic.startsWith(server.url))
        // The stored avatar URL points at the stub server and serves a non-empty file.
        assertTrue(URL(user.pic).readBytes().isNotEmpty())
    }

    @Test
    fun logOut() {
        TestApp.login("13700000708")
        val info = userInfoScreen()
        info.click(R.id.userInfo_tv_logout)
        // Confirms in the logout popup; the profile screen finishes with RESULT_OK and the cached
        // user's number becomes empty.
        popupClick(R.id.titleTwo_tv_t2)
        assertTrue(info.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertFalse(QUtils.user.isLogin)
        assertEquals("", CatchUtils.getUser().tel)
    }

    @Test
    fun cancelAccountThenLoginFails() {
        TestApp.login("13700000709", "secret9")
        val info = userInfoScreen()
        info.click(R.id.tv_close_account)
        val cancel = next(info, LogoutAccountActivity::class.java)
        cancel.click(R.id.tv_get_code)
        toast("发送成功")
        cancel.type(R.id.et_phone_code, "000000")
        cancel.click(R.id.tv_submit)
        toast("验证码错误")
        cancel.type(R.id.et_phone_code, server.lastCode("13700000709")!!)
        cancel.click(R.id.tv_submit)
        // Cancelling logs the user out and removes the account from the server, so the old
        // password is refused afterwards.
        toast("注销成功")
        assertTrue(cancel.isFinishing)
        assertFalse(QUtils.user.isLogin)
        assertNull(server.account.byTel("13700000709"))
        val login = passwordLogin("13700000709", "secret9")
        toast("手机号或密码错误")
        assertFalse(login.isFinishing)
    }

    @Test
    fun avatarUploadWithTheNetworkDownLeavesTheAppRunning() {
        TestApp.login("13700000710")
        val edit = open(UserUpdateDataActivity::class.java)
        val picture = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png")
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture)
        val thrown = ArrayList<Throwable>()
        // Collects uncaught exceptions from any thread, including the upload's background work.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        // Points the upload at a port with no listener so the request fails to connect; the
        // finally block restores the server URL and the default handler.
        System.setProperty("app.upload.url", "http://127.0.0.1:1/") // nothing listens there
        try {
            edit.uploadImg(Uri.fromFile(picture))
            // Gives the background upload a second to fail before checking.
            Thread.sleep(1000)
        } finally {
            System.setProperty("app.upload.url", server.url)
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        // The failed upload must not have raised any uncaught exception.
        assertEquals(emptyList<Throwable>(), thrown)
    }
}
