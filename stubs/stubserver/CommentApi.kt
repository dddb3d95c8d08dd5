// The replacement API server standing in for the app's backend: comments on videos and books (list, write, reply, like,
// delete one's own, my comments, reports). Videos and books share one id space in the catalogue (vid 101.., book 1..).
package stubserver

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentApi(private val s: ApiServer) {
    /** A comment; fid is the comment it replies to (0: none), did the video or book it is on. */
    class Comment(val cid: Int, val did: Int, val uid: Int, val fid: Int, val text: String) {
        val time: String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        val likes = HashSet<Int>()
    }

    val comments = ArrayList<Comment>()
    /** Reported comments: comment id and reporter (0 when not logged in). */
    val reports = ArrayList<Pair<Int, Int>>()

    /** The name of the video or book [did]; null when there is none. */
    private fun name(did: Int): String? = listOf("videos" to "vid", "books" to "id").firstNotNullOfOrNull { (list, key) ->
        s.catalogue[list].asJsonArray.map { it.asJsonObject }.find { it[key].asInt == did }?.get("name")?.asString
    }

    /** A comment as the app's CommentBean, seen by [viewer]; top comments carry their first replies. */
    fun bean(c: Comment, viewer: Account?, withReplies: Boolean = true): Map<String, Any?> {
        val author = s.users.first { it.id == c.uid }
        val replies = comments.filter { it.fid == c.cid }
        return mapOf(
            "cid" to c.cid, "uid" to c.uid, "username" to author.nickname, "pic" to author.pic, "replyContent" to c.text,
            "time" to c.time, "zanNUm" to c.likes.size.toString(), "is_zan" to if (viewer != null && viewer.id in c.likes) "1" else "0",
            "reply_num" to replies.size, "reply" to if (withReplies) replies.take(2).map { bean(it, viewer, false) } else emptyList(),
            "vname" to name(c.did)
        )
    }

    private fun byId(r: Req) = comments.find { it.cid == r["id"].toIntOrNull() } ?: refuse("评论不存在")

    init {
        with(s) {
            handlers["getCommentIndex"] = { r ->
                val did = r["vid"].ifEmpty { r["id"] }.toIntOrNull() ?: refuse("参数错误")
                r.page(comments.filter { it.did == did && it.fid == 0 }.reversed().map { bean(it, r.user) })
            }
            handlers["getCommentAdd"] = { r ->
                val user = r.login
                val text = r["text"].trim().ifEmpty { refuse("评论内容不能为空") }
                val fid = r["fid"].toIntOrNull() ?: 0
                val did = if (fid != 0) (comments.find { it.cid == fid } ?: refuse("评论不存在")).did
                else r["vid"].ifEmpty { r["did"] }.toIntOrNull()?.takeIf { name(it) != null } ?: refuse("参数错误")
                comments += Comment((comments.maxOfOrNull { it.cid } ?: 0) + 1, did, user.id, fid, text)
                null
            }
            handlers["getCommentDel"] = { r ->
                val c = byId(r)
                if (c.uid != r.login.id) refuse("只能删除自己的评论")
                comments.removeAll { it === c || it.fid == c.cid }
                null
            }
            handlers["getCommentZan"] = { r ->
                val c = byId(r)
                val uid = r.login.id
                if (!c.likes.remove(uid)) c.likes += uid
                null
            }
            handlers["getCommentReply"] = { r ->
                val c = byId(r)
                r.page(comments.filter { it.fid == c.cid }.map { bean(it, r.user, false) }) + ("comment" to bean(c, r.user))
            }
            handlers["getCommentMy"] = { r ->
                val uid = r.login.id
                r.page(comments.filter { it.uid == uid }.reversed().map { bean(it, r.user) })
            }
            handlers["commentReport"] = { r ->
                reports += (r["id"].toIntOrNull() ?: refuse("参数错误")) to (r.user?.id ?: 0)
                null
            }
        }
    }
}
