package com.valretro.app

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.MainActivity
import com.valretro.app.ui.view.screcyclerview.SCRecyclerView
import com.valretro.app.utils.CatchUtils
import com.valretro.app.utils.QUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import stubserver.ApiServer

/**
 * Test helpers shared by the screen tests: one replacement API server for the whole run (RClient keeps the first
 * base URL it is given), the app pointed at it, waiting on the main looper, and a logged-in user.
 * Each test uses its own phone numbers, as the server's state lives for the run.
 */
object TestApp {
    /**
     * The server starts on the first use and lasts for the whole run. Port 0 takes any free port.
     */
    val server: ApiServer by lazy {
        ApiServer.start(0).also {
            System.setProperty("app.api.url", it.url)
            System.setProperty("app.upload.url", it.url)
        }
    }

    /** Runs the main looper (and its clock by [clock] a round) until [done] holds; false after 10 s. */
    fun await(clock: Duration? = null, done: () -> Boolean): Boolean {
        // The 10 s limit is measured in real time, not by the looper's clock.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Moving the looper clock forward lets delayed posts, such as animations and timers,
            // run.
            if (clock != null) shadowOf(Looper.getMainLooper()).idleFor(clock)
            if (synchronized(server) { done() }) return true // the server changes its state under this lock
            // The pause gives the network threads time to post their answers.
            Thread.sleep(10)
        }
        return false
    }

    /** Waits with the clock running, so that lists lay out what they were given. */
    fun awaitUi(done: () -> Boolean) = await(Duration.ofMillis(20), done)

    /** Runs the main looper until the app's API client has had no call running for 50 ms: all answers are in. */
    fun awaitQuiet() {
        // This reads RClient's private static "retrofit" field by name, so renaming that field
        // breaks it.
        val calls = ((RClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit).callFactory() as OkHttpClient).dispatcher
        var since = System.currentTimeMillis()
        // Any running call resets the timer. For example, calls busy until 120 ms make this return
        // after about 170 ms.
        await { if (calls.runningCallsCount() > 0) since = System.currentTimeMillis(); System.currentTimeMillis() - since > 50 }
    }

    /** [v] and all the views below it. */
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The list row showing [text]. */
    fun row(list: View, text: String): View = (list as ViewGroup).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { c -> views(c).any { it is TextView && it.text.toString() == text } }
    }

    /** Pulls the list [rv] down from its top as a finger does (SCRecyclerView's pull-to-refresh): true when it started one. */
    fun pull(rv: RecyclerView): Boolean {
        rv.scrollToPosition(0)
        // The looper runs for 50 ms so the scroll settles before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        // The drag moves from y 100 down to 500 in 20 px steps, all stamped with the same time.
        for (y in 120..500 step 20) rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10f, y.toFloat(), 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 500f, 0))
        return busy(rv)
    }

    /** Whether the SCRecyclerView [rv] still shows a refresh or load-more running. */
    fun busy(rv: View) = listOf("refreshing", "loadingMore").any { SCRecyclerView::class.java.getDeclaredField(it).apply { isAccessible = true }.getBoolean(rv) }

    /** Opens MainActivity's tab [id]: the page it shows. */
    fun tab(a: MainActivity, id: Int): View {
        a.findViewById<View>(id).performClick()
        // The condition is always true, so this runs the main looper once so the click takes
        // effect.
        await { true }
        // The first visible fragment is taken to be the tab's page.
        return a.supportFragmentManager.fragments.first { it.isVisible }.requireView()
    }

    /** Starts the app (MainActivity), opens 我的 and taps its row [name]: the screen that row starts. */
    fun mineRow(name: String): Intent {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = tab(a, R.id.rb_mine).findViewById<View>(R.id.menu_recycler)
        awaitUi { views(menu).any { it is TextView && it.text.toString() == name } }
        row(menu, name).performClick()
        // This is null when the tap started no activity.
        return shadowOf(a).nextStartedActivity
    }

    /** Clicks the view [id] of the latest popup window (GetDialog's). */
    fun clickInPop(id: Int) = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /** Registers [tel] on the server and logs in through the app's API, as LoginActivity leaves the app. */
    fun login(tel: String, pass: String = "secret1"): User {
        // An existing account keeps its password, so passing a different pass for a known number
        // makes the login fail.
        server.account.byTel(tel) ?: server.account.add(tel, pass)
        var user: User? = null
        RClient.getImpl(RuntimeEnvironment.getApplication(), false).login(mapOf("tel" to tel, "pass" to pass), object : ResponseCallBack<User>() {
            override fun success(resultBean: User?) { user = resultBean }
            // This throws on the main looper inside await, which ends the test.
            override fun fail(msg: String?) = throw AssertionError(msg)
        })
        // If no answer arrives within 10 s, user!! below throws.
        await { user != null }
        // The user is stored the same way LoginActivity stores it.
        CatchUtils.login(user!!)
        return QUtils.user
    }

    /** Back to a logged-out app. */
    fun logout() {
        CatchUtils.logout()
        QUtils.user = User()
    }
}
