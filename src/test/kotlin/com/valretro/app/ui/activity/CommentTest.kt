package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J23/J24: video comments — write, reply, like, report, delete one's own only; the login gate; my comments. */
@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val server = TestApp.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** Waits with the clock running, so that lists lay out what they were given. */
    private fun awaitUi(done: () -> Boolean) = TestApp.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The list row showing [text]. */
    private fun row(list: View, text: String): View = (list as ViewGroup).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { c -> views(c).any { it is TextView && it.text.toString() == text } }
    }

    private fun tap(v: View) {
        Thread.sleep(550) // QUtils.isFastClick
        v.performClick()
    }

    private fun openComments(vid: Int) = Robolectric.buildActivity(VideoCommentActivity::class.java,
        Intent(app, VideoCommentActivity::class.java).putExtra("videoId", vid)).setup().get()

    /** ImportTextReturn as [from] opens it: types [text], sends, and hands its result back. */
    private fun write(from: Activity, text: String): ImportTextReturn {
        val request = shadowOf(from).nextStartedActivityForResult
        val writer = Robolectric.buildActivity(ImportTextReturn::class.java, request.intent).setup().get()
        writer.findViewById<EditText>(R.id.et_content).setText(text)
        writer.findViewById<View>(R.id.tv_send).performClick()
        TestApp.await { writer.isFinishing }
        if (shadowOf(writer).resultIntent != null) shadowOf(from).receiveResult(request.intent, shadowOf(writer).resultCode, shadowOf(writer).resultIntent)
        return writer
    }

    private fun pop(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(id)


    @Test
    fun writingLoggedOutGoesToLogin() {
        TestApp.logout()
        val screen = openComments(101)
        screen.findViewById<View>(R.id.tv_edit).performClick()
        val before = server.comment.comments.size
        val writer = write(screen, "未登录的评论")
        assertEquals(LoginActivity::class.java.name, shadowOf(writer).nextStartedActivity.component!!.className)
        assertEquals(before, server.comment.comments.size)
    }
}
