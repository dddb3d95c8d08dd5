package com.valretro.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.ui.activity.MainActivity
import com.valretro.app.ui.fragment.FragmentHome
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the replacement API server on a free port of 127.0.0.1, the app pointed at it, the launcher
 * activity under Robolectric, and the texts its home tab shows.
 * `mvn -q test -Dtest=StartExample`
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    /**
     * Hidden or gone views are skipped along with their children, and blank texts are dropped.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        // Touching the server starts it and sets the API address properties. This must happen
        // before MainActivity builds its client.
        println("API server: " + TestApp.server.url)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is looked up on every call. single() fails if there is not exactly one
        // FragmentHome.
        val home = { main.supportFragmentManager.fragments.filterIsInstance<FragmentHome>().single().requireView() }
        // This waits up to 10 s for the home list to lay out at least one row.
        TestApp.await { home().findViewById<RecyclerView>(R.id.list_recycler).childCount > 0 }
        println("Home tab shows:")
        texts(home()).forEach { println("  $it") }
    }
}
