/*
 * Checks under Robolectric that a BaseActivity subclass, once set up, is reachable through
 * QUtils.handlers under its addHandler key, that messages sent there arrive in dealMessage, and
 * that destroying it removes the entry.
 */
package com.valretro.app.ui.base

import android.os.Looper
import android.os.Message
import android.view.View
import com.valretro.app.utils.QUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class Screen : BaseActivity() {
        val received = mutableListOf<Int>()
        override fun getStateView(): View? = null
        override fun click(v: View?, arg: Int) {}
        override fun addHandler() = "screen"
        override fun dealMessage(msg: Message) {
            received.add(msg.what)
        }
    }

    @Test
    fun messagesReachTheRegisteredScreenUntilItIsDestroyed() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        QUtils.handlers["screen"]!!.sendEmptyMessage(1007)
        // Robolectric's main looper holds posted messages until idle() runs them, so without this
        // step the received list would still be empty.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1007), controller.get().received)

        controller.destroy()
        assertNull(QUtils.handlers["screen"])
    }
}
