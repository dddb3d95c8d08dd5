/*
 * Checks the app lock screen, the about page and the legal pages against the stub server's init
 * data. Before each test, loadInit fetches that data into QUtils.initBean, as the app's start
 * does. The tests then compare what each screen shows or opens with both that bean and the raw
 * init object in the server's catalogue. assertLegalPage follows a screen's started intent into
 * NewWebView and reads the loaded URL back from the server.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.bean.InitBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.utils.QUtils
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app lock, the about page and the legal pages. */
@RunWith(RobolectricTestRunner::class)
class AppLockAboutTest {
    private val server = TestApp.server
    /**
     * A getter, so each read takes the init object from the catalogue as it stands at that moment.
     */
    private val init get() = server.catalogue["init"].asJsonObject

    /** The init data as the start loads it. */
    @Before
    fun loadInit() {
        // A failed load throws inside the callback; the await below fails the test if the bean
        // never arrives.
        RClient.getImpl(RuntimeEnvironment.getApplication(), false).getInitAbout(LinkedHashMap(), object : ResponseCallBack<InitBean>() {
            override fun success(resultBean: InitBean?) { QUtils.initBean = resultBean }
            override fun fail(msg: String?) = throw AssertionError(msg)
        })
        assertTrue(TestApp.await { QUtils.initBean != null })
    }

    @Test
    fun setTheAppLock() {
        // Starts from true, so the false check below shows that the submit changed it.
        QUtils.app_state = true
        val screen = Robolectric.buildActivity(AppLockActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.bt_submit).performClick()
        // Empty input is refused with a toast, and the screen stays open.
        assertEquals("请输入应用锁密码！", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.et_app_pwd).setText("2580")
        screen.findViewById<View>(R.id.bt_submit).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertFalse(QUtils.app_state)
        // Tests after this one start from the value restored here.
        QUtils.app_state = true // a static: the tests after this one start unlocked
        // The password is stored in the catch preferences under the key app_lock.
        assertEquals("2580", screen.getSharedPreferences("catch", Context.MODE_PRIVATE).getString("app_lock", null))
    }

    @Test
    fun aboutShowsTheServersContactsAndOpensThePrivacyPage() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The contact fields are filled from an answer that arrives later, so the test waits for
        // the email first.
        assertTrue(TestApp.await { screen.findViewById<TextView>(R.id.tv_email).text.isNotEmpty() })
        assertEquals(init["contactEmail"].asString, screen.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals(init["qq"].asString, screen.findViewById<TextView>(R.id.tv_qq).text.toString())
        assertEquals(init["site"].asString, screen.findViewById<TextView>(R.id.tv_site).text.toString())

        screen.findViewById<View>(R.id.tv_qq).performClick()
        // Tapping tv_qq copies its number to the clipboard.
        val clip = (screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(init["qq"].asString, clip.getItemAt(0).text.toString())

        screen.findViewById<View>(R.id.tv_user_agreement).performClick()
        assertLegalPage(screen, "用户协议", "用户协议")
    }

    @Test
    fun loginScreensPrivacyLinkOpensThePrivacyPage() {
        TestApp.logout()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_privacy).performClick()
        assertLegalPage(login, "隐私条款", "隐私政策")
    }

    /** The page [from] opened: NewWebView with [title], loading the init data's URL, which the server serves with [text]. */
    private fun assertLegalPage(from: Activity, title: String, text: String) {
        // Takes the intent the screen started and opens NewWebView with it, so the page sees the
        // same extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(NewWebView::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(NewWebView::class.java, intent).setup().get()
        assertEquals(title, page.findViewById<TextView>(R.id.top_title).text.toString())
        val url = shadowOf(page.findViewById<WebView>(R.id.newWeb_web)).lastLoadedUrl
        // The type extra in the data bundle picks which of the init bean's two URLs the page must
        // have loaded.
        val type = intent.getBundleExtra("data")!!.getString("type")
        assertEquals(if (type == "privacy") QUtils.initBean!!.privacy_url else QUtils.initBean!!.agreement_url, url)
        // Fetches the page from the stub server to check that it serves the expected text.
        assertTrue(URL(url).readText().contains(text))
    }
}
