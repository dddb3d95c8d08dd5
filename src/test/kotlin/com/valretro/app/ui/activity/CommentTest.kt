/*
 * Drives the video comment screens under Robolectric against TestApp's stub server and checks both
 * what the screens show and what the server's comment store holds afterwards. The tests use
 * separate accounts and separate video ids (202, 101, 203, 301). openComments builds a fresh
 * VideoCommentActivity. write plays the ImportTextReturn editor that a tv_edit or tv_content click
 * started for result, and hands its result back. seed writes comments straight into the store.
 * Requests complete asynchronously, so checks poll with TestApp.await for server state and awaitUi
 * for views.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.TestApp
import com.valretro.app.TestApp.awaitUi
import com.valretro.app.TestApp.row
import com.valretro.app.TestApp.views
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.CommentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.CommentApi

/** Video comments — write, reply, like, report, delete one's own only; the login gate; my comments. */
@Config(qualifiers = "h800dp") // a phone's height: the comment sheet sits under a 200dp see-through top
@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val server = TestApp.server
    /**
     * A getter, so each use asks Robolectric for the current application instead of keeping one
     * captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Used for views whose click handler ignores a tap that comes too soon after the previous one;
     * the sleep makes every tap count.
     */
    private fun tap(v: View) {
        Thread.sleep(550) // QUtils.isFastClick
        v.performClick()
    }

    /**
     * Runs create, start, resume and visible with the video id in "videoId"; each call gives a new
     * screen that loads its list again.
     */
    private fun openComments(vid: Int) = Robolectric.buildActivity(VideoCommentActivity::class.java,
        Intent(app, VideoCommentActivity::class.java).putExtra("videoId", vid)).setup().get()

    /** ImportTextReturn as [from] opens it: types [text], sends, and hands its result back. */
    private fun write(from: Activity, text: String): ImportTextReturn {
        // Takes the request that the caller's click queued. Without that click there is none, and
        // request.intent fails.
        val request = shadowOf(from).nextStartedActivityForResult
        val writer = Robolectric.buildActivity(ImportTextReturn::class.java, request.intent).setup().get()
        writer.findViewById<EditText>(R.id.et_content).setText(text)
        writer.findViewById<View>(R.id.tv_send).performClick()
        // Sending goes through the server first, so the editor finishes some time after the tap.
        TestApp.await { writer.isFinishing }
        // A result is handed back only if the editor set one. Otherwise the caller can still
        // check, through the returned writer, what the editor started instead.
        if (shadowOf(writer).resultIntent != null) shadowOf(from).receiveResult(request.intent, shadowOf(writer).resultCode, shadowOf(writer).resultIntent)
        return writer
    }

    /** [n] comments by [uid] on [did] (replies to [fid]), written before the test: 第1条 … 第n条. */
    private fun seed(did: Int, uid: Int, n: Int, fid: Int = 0) = repeat(n) {
        // Each cid is one more than the largest in the store, or 1 when it is empty, so seeded ids
        // never clash with comments already there.
        server.comment.comments += CommentApi.Comment((server.comment.comments.maxOfOrNull { c -> c.cid } ?: 0) + 1, did, uid, fid, "第${it + 1}条")
    }

    /**
     * The adapter's backing list, which grows page by page; !! fails until the screen has set one.
     */
    private fun comments(list: RecyclerView) = (list.adapter as CommentAdapter).mList!!

    /**
     * Reads a view from the latest popup, which is the menu that the last item_select tap opened.
     */
    private fun pop(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(id)

    @Test
    fun writeReplyLikeDelete() {
        // Another user writes first, so that the list later holds a comment that is not mine.
        val other = TestApp.login("13700001002")
        var screen = openComments(202)
        screen.findViewById<View>(R.id.tv_edit).performClick()
        write(screen, "他的评论")
        assertTrue(TestApp.await { server.comment.comments.any { it.uid == other.id } })

        val me = TestApp.login("13700001001")
        // Reopened after the login switch so that the list and its menus reflect the new user.
        screen = openComments(202)
        val list = screen.findViewById<View>(R.id.recyclerview)
        assertTrue(awaitUi { views(list).any { it is TextView && it.text.toString() == "他的评论" } })
        screen.findViewById<View>(R.id.tv_edit).performClick()
        write(screen, "我的评论")
        assertTrue(awaitUi { views(list).any { it is TextView && it.text.toString() == "我的评论" } })
        // The header counts both comments on video 202.
        assertEquals("共2条", screen.findViewById<TextView>(R.id.tv_num).text.toString())
        // The server's own object is kept, so later checks can read its likes and confirm by
        // identity that it survives my delete.
        val his = server.comment.comments.first { it.uid == other.id }

        // like his comment, once per user
        tap(row(list, "他的评论").findViewById(R.id.item_like_num))
        // His likes must hold exactly my id after one tap.
        assertTrue(TestApp.await { his.likes == setOf(me.id) })
        assertTrue(awaitUi { row(list, "他的评论").findViewById<TextView>(R.id.item_like_num).text.toString() == "1" })

        // reply to it from its details page
        tap(row(list, "他的评论").findViewById(R.id.item_content))
        // The content tap started CommentDetailsActivity; its intent is taken from the list screen
        // and built here.
        val details = Robolectric.buildActivity(CommentDetailsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertTrue(awaitUi { details.findViewById<TextView>(R.id.item_content).text.toString() == "他的评论" })
        details.findViewById<View>(R.id.tv_content).performClick()
        write(details, "我的回复")
        assertTrue(awaitUi { views(details.findViewById(R.id.recyclerview)).any { it is TextView && it.text.toString() == "我的回复" } })
        // The reply is stored with fid equal to his comment's cid.
        assertEquals(his.cid, server.comment.comments.first { it.text == "我的回复" }.fid)
        // on the list again: a tap on the reply opens its comment; bound again, the replies keep one spacing
        val again = openComments(202).findViewById<RecyclerView>(R.id.recyclerview)
        // A reply is shown under its comment after some leading text, hence endsWith.
        assertTrue(awaitUi { views(again).any { it is TextView && it.text.endsWith("我的回复") } })
        tap(views(row(again, "他的评论")).first { it is TextView && it.text.endsWith("我的回复") })
        // The started details page gets the parent comment's cid in "cId", not the reply's.
        assertEquals(his.cid, shadowOf(again.context as Activity).nextStartedActivity.getIntExtra("cId", 0))
        val h = again.getChildViewHolder(row(again, "他的评论")) as CommentAdapter.Companion.CommentViewHolder
        (again.adapter as CommentAdapter).onBindViewHolder(h, h.adapterPosition)
        assertEquals(1, h.recycler.itemDecorationCount)

        // his comment offers a report, not a delete; the server refuses to delete it for me
        tap(row(list, "他的评论").findViewById(R.id.item_select))
        assertEquals("举报", pop(R.id.dialogText_tv_1).text.toString())
        pop(R.id.dialogText_tv_1).performClick()
        assertTrue(TestApp.await { server.comment.reports.contains(his.cid to me.id) })
        var refusal: String? = null
        // Calls the delete endpoint directly, since the menu offered no delete, and captures the
        // server's refusal message in fail.
        RClient.getImpl(screen).getCommentDel(mapOf("id" to his.cid), object : ResponseCallBack<Any?>() {
            override fun success(resultBean: Any?) {}
            override fun fail(msg: String?) { refusal = msg }
        })
        assertTrue(TestApp.await { refusal == "只能删除自己的评论" })

        // my own comment: delete
        tap(row(list, "我的评论").findViewById(R.id.item_select))
        assertEquals("删除", pop(R.id.dialogText_tv_1).text.toString())
        pop(R.id.dialogText_tv_1).performClick()
        assertTrue(TestApp.await { server.comment.comments.none { it.text == "我的评论" } })
        // His comment is still the very same object in the store.
        assertTrue(server.comment.comments.any { it === his })

        // my comments (mine tab): the reply; delete it there
        val mine = Robolectric.buildActivity(MineCommentActivity::class.java, Intent(app, MineCommentActivity::class.java)).setup().get()
        // After the delete above, only the reply is mine, so the mine tab lists just that one.
        assertTrue(TestApp.await { mine.mCommentList.map { it.replyContent } == listOf("我的回复") })
        // The result is not asserted; the next line's first() fails if no item_more ever appeared.
        awaitUi { views(mine.findViewById(R.id.recyclerview)).any { it.id == R.id.item_more } }
        views(mine.findViewById(R.id.recyclerview)).first { it.id == R.id.item_more }.performClick()
        // The item_more tap deletes the reply, and no comment of mine is left.
        assertTrue(TestApp.await { server.comment.comments.none { it.uid == me.id } })
        // Logs out so that later tests do not start as this user.
        TestApp.logout()
    }

    @Test
    fun writingLoggedOutGoesToLogin() {
        // Logged out before the screen opens, so the write meets the login gate.
        TestApp.logout()
        val screen = openComments(101)
        screen.findViewById<View>(R.id.tv_edit).performClick()
        val before = server.comment.comments.size
        val writer = write(screen, "未登录的评论")
        // The editor itself starts LoginActivity instead of sending.
        assertEquals(LoginActivity::class.java.name, shadowOf(writer).nextStartedActivity.component!!.className)
        // Nothing reached the store.
        assertEquals(before, server.comment.comments.size)
    }

    @Test
    fun afterWritingTheListsStartAgainAtTheirFirstPage() {
        val me = TestApp.login("13700001003")
        // Eleven comments: one more than the ten the first page holds.
        seed(203, me.id, 11)
        val screen = openComments(203)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(awaitUi { comments(list).size >= 10 })
        // Scrolling to the tenth row makes the list ask for the second page, which brings the
        // eleventh.
        list.scrollToPosition(9)
        assertTrue(awaitUi { comments(list).size == 11 })
        screen.findViewById<View>(R.id.tv_edit).performClick()
        write(screen, "第12条")
        // After a write the list reloads from page one, so the newest comment comes first instead
        // of being appended after the eleven already loaded.
        assertTrue(awaitUi { comments(list).firstOrNull()?.replyContent == "第12条" })

        // the replies of one comment: a reply sent from its details page
        val top = server.comment.comments.first { it.text == "第12条" }
        // Eleven replies to 第12条 give the details page the same two-page setup.
        seed(203, me.id, 11, top.cid)
        val details = Robolectric.buildActivity(CommentDetailsActivity::class.java,
            Intent(app, CommentDetailsActivity::class.java).putExtra("cId", top.cid).putExtra("videoId", 203)).setup().get()
        val replies = details.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(awaitUi { comments(replies).size >= 10 })
        replies.scrollToPosition(9)
        assertTrue(awaitUi { comments(replies).size == 11 })
        // The details page sends from its own tv_content field, not through ImportTextReturn.
        details.findViewById<TextView>(R.id.tv_content).text = "第12条回复"
        details.findViewById<View>(R.id.tv_send).performClick()
        // The field is cleared once the send has gone through.
        assertTrue(TestApp.await { details.findViewById<TextView>(R.id.tv_content).text.isEmpty() })
        assertTrue(awaitUi { comments(replies).size >= 10 })

        // the comment is deleted meanwhile: refreshing its replies fails, and the list stops refreshing
        server.comment.comments.remove(top)
        // Its parent is gone, so the refresh request fails.
        assertTrue(TestApp.pull(replies))
        // The refresh indicator must stop even though the request failed.
        assertTrue(TestApp.await { !TestApp.busy(replies) })
        TestApp.logout()
    }

    @Test
    fun myCommentsKeepTheirRowsWhenAPageComesBackEmptyAndStopRefreshingOnFailure() {
        val me = TestApp.login("13700001004")
        // Eleven of my comments: ten on the first page of the mine tab and one on the second.
        seed(301, me.id, 11)
        val mine = Robolectric.buildActivity(MineCommentActivity::class.java, Intent(app, MineCommentActivity::class.java)).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(awaitUi { mine.mCommentList.size == 10 && views(list).any { it.id == R.id.item_more } })
        views(list).first { it.id == R.id.item_more }.performClick()
        // 11 − 1 = 10 comments remain on the server, so page 2, which starts at the eleventh,
        // holds none.
        assertTrue(TestApp.await { mine.mCommentList.size == 9 })
        list.scrollToPosition(8) // the second page is empty now
        assertTrue(awaitUi { mine.page == 2 && !TestApp.busy(list) }) // the empty page has come back
        // An empty later page must not hide the rows already loaded.
        assertEquals(View.VISIBLE, list.visibility)

        TestApp.logout() // the server refuses the list now
        assertTrue(TestApp.pull(list))
        assertTrue(TestApp.await { !TestApp.busy(list) })
        // After the refused refresh, no row with item_more is shown.
        assertTrue(awaitUi { views(list).none { it.id == R.id.item_more } })
    }
}
