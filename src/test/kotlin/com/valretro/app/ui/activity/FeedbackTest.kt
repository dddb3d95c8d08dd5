/*
 * Drives the feedback screens against the stub server. OpinionFeedbackActivity lists one's own
 * feedback, and top_right2 starts FeedbackEditActivity for result. ima_one starts the image
 * picker, whose result the test hands back itself. PNG files are written to the app's external
 * Pictures dir before the picker opens, so it has pictures to list. Submissions are checked in
 * server.feedback.all and server.files, and a reply is seen by opening a fresh list after
 * server.feedback.reply.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.os.Environment
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lzy.imagepicker.ui.ImageGridActivity
import com.valretro.app.R
import com.valretro.app.TestApp
import java.io.File
import stubserver.Feedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Feedback with an image, the list of one's feedback and the service's reply. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val server = TestApp.server

    /**
     * The feedback rows are kept in single_rv.
     */
    private fun rows(list: OpinionFeedbackActivity) = list.findViewById<RecyclerView>(R.id.single_rv)

    @Test
    fun feedbackWithAnImageIsListedWithItsReply() {
        TestApp.login("13700001411")
        val list = Robolectric.buildActivity(OpinionFeedbackActivity::class.java).setup().get()
        // A new account has no feedback, so the empty view shows.
        assertTrue(TestApp.await { list.findViewById<View>(R.id.no_message).visibility == View.VISIBLE })

        list.findViewById<View>(R.id.top_right2).performClick()
        // The request is kept so that its result can later be delivered to this list.
        val add = shadowOf(list).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(FeedbackEditActivity::class.java, add.intent).setup().get()
        // Waits for the screen to load its feedback types.
        assertTrue(TestApp.await { edit.typeList == listOf("1", "2", "3", "4") })
        edit.findViewById<View>(R.id.ima_one).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        // the picker shows the pictures the device holds: one saved there
        File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png").outputStream().use {
            // A small 40×30 PNG is enough for the picker to list a picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val picker = Robolectric.buildActivity(ImageGridActivity::class.java, pick.intent).setup().get()
        // Selects the first picture; button1 then confirms the choice.
        picker.findViewById<GridView>(android.R.id.list).performItemClick(null, 0, 0)
        picker.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("1/3", edit.findViewById<TextView>(R.id.tv_img_num).text.toString())
        // The upload is asynchronous; mImsUrl gains the URL once it completes.
        assertTrue(TestApp.await { edit.mImsUrl.size == 1 })

        edit.findViewById<EditText>(R.id.et_describe).setText("播放时画面卡住")
        edit.findViewById<View>(R.id.bt_submit).performClick()
        assertTrue(TestApp.await { edit.isFinishing })
        val sent = server.feedback.all.last()
        assertEquals("播放时画面卡住", sent.text)
        assertEquals(edit.mImsUrl, sent.pics)
        // Each sent URL is the server's base URL followed by the path of a file the server now
        // stores.
        assertTrue(sent.pics[0].removePrefix(server.url) in server.files)

        // RESULT_OK back on the list makes it load again.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null)
        assertTrue(TestApp.await { rows(list).adapter!!.itemCount == 1 && rows(list).findViewHolderForAdapterPosition(0) != null })
        val row = rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("未回复", row.findViewById<TextView>(R.id.item_state).text.toString())

        server.feedback.reply(sent.id, "已修复，请更新到最新版本")
        // A fresh list is opened so that the reply is loaded.
        val again = Robolectric.buildActivity(OpinionFeedbackActivity::class.java).setup().get()
        assertTrue(TestApp.await { rows(again).findViewHolderForAdapterPosition(0) != null })
        val replied = rows(again).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("已回复", replied.findViewById<TextView>(R.id.item_state).text.toString())
        // Tapping the row's layout opens FeedbackResult for that feedback.
        replied.findViewById<View>(R.id.layout).performClick()
        val open = shadowOf(again).nextStartedActivity
        assertEquals(FeedbackResult::class.java.name, open.component!!.className)
        val result = Robolectric.buildActivity(FeedbackResult::class.java, open).setup().get()
        assertTrue(TestApp.await { result.findViewById<TextView>(R.id.tv_reply).text.toString() == "回复： 已修复，请更新到最新版本" })
        assertEquals("问题： 播放时画面卡住", result.findViewById<TextView>(R.id.tv_user).text.toString())
        TestApp.logout()
    }

    @Test
    fun emptyFeedbackIsRefused() {
        TestApp.login("13700001412")
        val count = server.feedback.all.size
        val edit = Robolectric.buildActivity(FeedbackEditActivity::class.java).setup().get()
        // With nothing typed, the screen's own check refuses before any request is made.
        edit.findViewById<View>(R.id.bt_submit).performClick()
        assertEquals("信息不完善！", ShadowToast.getTextOfLatestToast())

        // blank text passes the screen's check; the server refuses it
        edit.findViewById<EditText>(R.id.et_describe).setText("   ")
        edit.findViewById<View>(R.id.bt_submit).performClick()
        // This time the message comes back from the server, hence the wait.
        assertTrue(TestApp.await { ShadowToast.getTextOfLatestToast() == "请输入反馈内容" })
        // Nothing was stored, and the editor stays open.
        assertEquals(count, server.feedback.all.size)
        assertTrue(!edit.isFinishing)
        TestApp.logout()
    }

    @Test
    fun everyPickedPictureIsUploadedAndSent() {
        TestApp.login("13700001413")
        val edit = Robolectric.buildActivity(FeedbackEditActivity::class.java).setup().get()
        for (name in listOf("a.png", "b.png")) File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        edit.findViewById<View>(R.id.ima_one).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImageGridActivity::class.java, pick.intent).setup().get()
        picker.findViewById<GridView>(android.R.id.list).performItemClick(null, 0, 0)
        // Chooses two pictures, at positions 0 and 1.
        picker.findViewById<GridView>(android.R.id.list).performItemClick(null, 1, 1)
        picker.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(TestApp.await { edit.mImsUrl.size == 2 })
        edit.findViewById<EditText>(R.id.et_describe).setText("两张截图")
        edit.findViewById<View>(R.id.bt_submit).performClick()
        assertTrue(TestApp.await { edit.isFinishing })
        // The sent list equals the uploaded URLs in the same order.
        assertEquals(edit.mImsUrl, server.feedback.all.last().pics)
        TestApp.logout()
    }

    @Test
    fun myFeedbackStartsAgainAtItsFirstPageAndStopsRefreshingOnFailure() {
        // The server's own account object for this login, needed to build Feedback entries
        // directly.
        val me = server.account.byTel(TestApp.login("13700001414").tel)!!
        // Each id is the store's size plus one, so ids keep rising as entries are added.
        val add = { text: String -> server.feedback.all += Feedback(server.feedback.all.size + 1, me, text, emptyList(), "", "") }
        // Eleven entries: a first page of ten plus one.
        repeat(11) { add("反馈${it + 1}") }
        val list = Robolectric.buildActivity(OpinionFeedbackActivity::class.java).setup().get()
        assertTrue(TestApp.await { rows(list).adapter!!.itemCount >= 10 })
        // Scrolling to the tenth row asks for the second page.
        rows(list).scrollToPosition(9)
        assertTrue(TestApp.awaitUi { rows(list).adapter!!.itemCount == 11 })
        list.findViewById<View>(R.id.top_right2).performClick()
        val edit = shadowOf(list).nextStartedActivityForResult
        // A twelfth entry is added while the editor is open, standing for the one just sent.
        add("反馈12")
        // On return the list reloads from its first page.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null)
        assertTrue(TestApp.await { rows(list).adapter!!.itemCount >= 10 })

        TestApp.logout() // the server refuses the list now
        assertTrue(TestApp.pull(rows(list)))
        assertTrue(TestApp.await { !TestApp.busy(rows(list)) })
        // The failed refresh does not switch the screen to its empty view.
        assertEquals(View.GONE, list.findViewById<View>(R.id.no_message).visibility)
    }
}
