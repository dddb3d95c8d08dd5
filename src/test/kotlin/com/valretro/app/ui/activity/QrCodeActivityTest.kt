/*
 * Drives QrCodeActivity under Robolectric by handing its ZBarView a decoded text, then checks
 * which screen it starts and what the server held by TestApp records for the code. Login codes
 * carry a token from server.qr.create() after the yhcmslog- prefix. confirmScreen follows the
 * scanner into QrCodeLoginActivity. Tests log in and out themselves, so each starts from a known
 * account state. A token must exist on the server before it is scanned, and the confirm screen
 * must show the user name before its buttons are clicked.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.valretro.app.R
import com.valretro.app.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Scanning a code (the camera stand-in hands the code to the screen) logs in another device, opens a video or a page. */
@RunWith(RobolectricTestRunner::class)
class QrCodeActivityTest {
    private val server = TestApp.server

    /**
     * Builds a fresh scanner for every call, so each scan is judged on its own activity's queue of
     * started intents; if the ZBarView does not accept the text, the test fails here.
     */
    private fun scan(text: String): QrCodeActivity {
        val screen = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        assertTrue(screen.findViewById<ZBarView>(R.id.zbarview).scan(text))
        return screen
    }

    /** Scans the web side's code while logged in; answers the confirm screen it opens. */
    private fun confirmScreen(token: String): QrCodeLoginActivity {
        val scanner = scan("yhcmslog-$token")
        // The start comes after a server round-trip, so it is awaited with a peek, which leaves
        // the intent queued for the next line to take.
        assertTrue(TestApp.await { shadowOf(scanner).peekNextStartedActivity() != null })
        val intent = shadowOf(scanner).nextStartedActivity
        assertEquals(QrCodeLoginActivity::class.java.name, intent.component!!.className)
        // Handing off to the confirm screen also finishes the scanner.
        assertTrue(scanner.isFinishing)
        val screen = Robolectric.buildActivity(QrCodeLoginActivity::class.java, intent).setup().get()
        // tv_name fills only once the confirm screen has loaded the user, so callers can click its
        // buttons knowing the data is there.
        assertTrue(TestApp.await { screen.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() })
        return screen
    }

    @Test
    fun loginCodeWhileLoggedOutSendsToLoginThenGoesOn() {
        // While logged out, the scanner must route through LoginActivity for a result before it
        // touches the server, which is why the code's scanned field is still null below.
        TestApp.logout()
        val token = server.qr.create()
        val scanner = scan("yhcmslog-$token")
        val login = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // Without draining this, the await further down would see the login intent at once, and
        // the code extra would be read from the wrong intent.
        shadowOf(scanner).nextStartedActivity // the same start, as plain starts record it
        assertNull(server.qr.codes[token]!!.scanned)

        // Logging in before RESULT_OK is delivered lets the scanner resume: it marks the code
        // scanned by this account and opens the confirm screen with the token as the code extra.
        TestApp.login("13700001401")
        shadowOf(scanner).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        assertTrue(TestApp.await { shadowOf(scanner).peekNextStartedActivity() != null })
        assertEquals(token, shadowOf(scanner).nextStartedActivity.getStringExtra("code"))
        assertEquals(server.account.byTel("13700001401"), server.qr.codes[token]!!.scanned)
        TestApp.logout()
    }

    @Test
    fun confirmLogsTheWebSideInOnce() {
        TestApp.login("13700001402")
        val token = server.qr.create()
        val screen = confirmScreen(token)
        assertEquals("用户1402", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        screen.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(TestApp.await { screen.isFinishing })
        // Confirming binds the code's user field to the logged-in account.
        assertEquals(server.account.byTel("13700001402"), server.qr.codes[token]!!.user)

        // the code served: scanning it again is refused and the scanner stays
        val again = scan("yhcmslog-$token")
        // A refused code starts nothing, so there is no event to wait for; the test lets a full
        // second pass and then checks that the queue is still empty.
        val end = System.currentTimeMillis() + 1000
        TestApp.await { System.currentTimeMillis() > end }
        assertNull(shadowOf(again).peekNextStartedActivity())
        TestApp.logout()
    }

    @Test
    fun cancelDropsTheCode() {
        TestApp.login("13700001403")
        val token = server.qr.create()
        val screen = confirmScreen(token)
        screen.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(TestApp.await { screen.isFinishing })
        // Cancel removes the token from server.qr.codes altogether; it does not just clear the
        // user.
        assertNull(server.qr.codes[token])
        TestApp.logout()
    }

    @Test
    fun videoCodeWebAddressAndOtherText() {
        // yhvod- followed by a number opens VideoDetailsActivity with that number as videoId. The
        // default of 0 makes a missing extra fail the comparison with 7.
        val video = scan("yhvod-7")
        val details = shadowOf(video).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(7, details.getIntExtra("videoId", 0))
        assertTrue(video.isFinishing)

        // A web address goes to H5WebView1 with the full text as the url extra.
        val web = scan("https://btys.example/agent")
        val page = shadowOf(web).nextStartedActivity
        assertEquals(H5WebView1::class.java.name, page.component!!.className)
        assertEquals("https://btys.example/agent", page.getStringExtra("url"))

        // a video code whose id is no number stays on the scanner, shown as text
        val odd = scan("yhvod-第7集")
        assertNull(shadowOf(odd).peekNextStartedActivity())
        assertFalse(odd.isFinishing)

        val other = scan("hello")
        assertNull(shadowOf(other).peekNextStartedActivity())
        // Plain text starts nothing and shows in a popup window instead, while the scanner stays
        // open.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        assertFalse(other.isFinishing)
    }
}
