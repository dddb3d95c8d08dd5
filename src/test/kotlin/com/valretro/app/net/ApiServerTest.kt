/*
 * Exercises the app's network client against the shared stub server under Robolectric. Each test
 * starts a request through RClient, and the callbacks store their outcome in answer or error,
 * which await() polls while it runs the main looper. The tests cover five cases: a decoded answer
 * reaching the callback's bean type, a refusal reaching fail without the password being printed or
 * logged, a form whose type no longer matches its sign, an upload read back from its URL, and
 * userInfo with and without a token.
 */
package com.valretro.app.net

import android.os.Looper
import com.google.gson.JsonParser
import com.valretro.app.bean.InitBean
import com.valretro.app.bean.User
import com.valretro.app.utils.QUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URL
import okhttp3.FormBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApiServerTest {
    /**
     * A shared stub server; each test here uses its own phone number.
     */
    private val server = com.valretro.app.TestApp.server

    /**
     * A getter, so every use asks RClient.getImpl again with the Robolectric application.
     */
    private val api get() = RClient.getImpl(RuntimeEnvironment.getApplication())
    private var answer: Any? = null
    private var error: String? = null

    /**
     * Records a User answer or a failure message in the two fields that await() watches.
     */
    inner class UserCb : ResponseCallBack<User>() {
        override fun success(resultBean: User?) { answer = resultBean }
        override fun fail(msg: String?) { error = msg }
    }

    /** Runs the main looper until the callback has been called. */
    private fun await(): Any? {
        // Gives up after ten seconds; on timeout await() returns whatever answer holds, which is
        // null if nothing arrived.
        val end = System.currentTimeMillis() + 10000
        while (answer == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Runs the tasks queued on the main looper, where the callback is expected to be
            // delivered.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Clears answer so the next await() waits for a fresh result; error is left as it is,
        // which is why the token test clears it by hand before logging in.
        return answer.also { answer = null }
    }

    @Before
    fun setUp() {
        // Every test starts without a token, so the first userInfo call is refused as not logged
        // in.
        QUtils.user.token = ""
    }

    @Test
    fun answerArrivesDecryptedIntoTheCallbackType() {
        api.getInitAbout(LinkedHashMap(), object : ResponseCallBack<InitBean>() {
            override fun success(resultBean: InitBean?) { answer = resultBean }
            override fun fail(msg: String?) { error = msg }
        })
        val init = await() as InitBean
        assertEquals("service@btys.example", init.contactEmail)
        assertEquals(server.url + "page/privacy", init.privacy_url)
    }

    @Test
    fun refusalReachesFailWithTheServerMessage() {
        server.account.add("13900000001", "secret1")
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Captures standard output so the test can later check that the wrong password was never
        // printed; the finally block restores it even if await() or an assert throws.
        System.setOut(PrintStream(out))
        try {
            api.login(mapOf("tel" to "13900000001", "pass" to "wrong9"), UserCb())
            // Only fail is called, so answer stays null.
            assertEquals(null, await())
        } finally {
            System.setOut(stdout)
        }
        assertEquals("手机号或密码错误", error)
        // the request's password is neither printed nor logged
        assertFalse(out.toString().contains("wrong9"))
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("wrong9") })
    }

    @Test
    fun tamperedSignIsRefused() {
        // Builds a properly signed form for type privacy, then copies every field unchanged except
        // type, so the sign no longer matches the values.
        val form = RequestBean(mapOf<String, Any>("type" to "privacy")).formBody
        val tampered = FormBody.Builder().apply {
            for (i in 0 until form.size) add(form.name(i), if (form.name(i) == "type") "agreement" else form.value(i))
        }.build()
        // Posts through the raw Api service and skips the callback layer, so the server's JSON
        // code and msg can be read directly.
        val json = JsonParser.parseString(RClient.getService(Api::class.java).post("appInit", tampered).blockingFirst().string()).asJsonObject
        assertEquals(0, json["code"].asInt)
        assertEquals("签名错误", json["msg"].asString)
    }

    @Test
    fun uploadedImageIsServedAtItsUrl() {
        // Three known bytes let the read-back at the end compare the whole content.
        val file = File.createTempFile("img", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        api.upLoadIMG(file, object : ResponseCallBack<String>() {
            override fun success(resultBean: String?) { answer = resultBean }
            override fun fail(msg: String?) { error = msg }
        })
        val url = await() as String
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(url).readBytes())
    }

    @Test
    fun userInfoWithAndWithoutToken() {
        // No token yet, so the server answers with its not-logged-in message.
        api.userInfo(mutableMapOf(), UserCb())
        await()
        assertEquals("请先登录", error)

        error = null
        // Asks for a login code so the server records one that lastCode can return.
        api.sendPhoneCode(mapOf("type" to "log", "tel" to "13900000002"), UserCb())
        await()
        api.loginCodelog(mapOf("tel" to "13900000002", "code" to server.lastCode("13900000002")), UserCb())
        // Stores the token so the following userInfo request carries it.
        QUtils.user.token = (await() as User).token
        api.userInfo(mutableMapOf(), UserCb())
        assertEquals("13900000002", (await() as User).tel)
        assertEquals(null, error)
    }
}
