// The replacement API server standing in for the app's backend: feedback with images, per user, and its replies.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date

/** One feedback; its fields are the keys of the app's FeedbackBean. */
class Feedback(val id: Int, @Transient val user: Account, val text: String, val pics: List<String>, val type: String, val phone: String) {
    val addtime: String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())
    var reply = 0
    var reply_text = ""
}

class FeedbackApi(s: ApiServer) {
    val all = ArrayList<Feedback>()

    /** The service answering a feedback. */
    fun reply(id: Int, text: String) {
        all.first { it.id == id }.apply { reply = 1; reply_text = text }
    }

    init {
        with(s) {
            handlers["getFeedbackType"] = { mapOf("list" to catalogue["feedbackTypes"]) }
            handlers["addFeedback"] = { r ->
                val u = r.login
                if (r["text"].isBlank()) refuse("请输入反馈内容")
                val pics = r["pics"].split(",").filter { it.isNotEmpty() }
                if (pics.size > 3 || pics.any { !it.startsWith(url) || it.removePrefix(url) !in files }) refuse("图片无效")
                Feedback(all.size + 1, u, r["text"], pics, r["type"], r["phone"]).also { all += it }
            }
            handlers["selectFeedback"] = { r ->
                val mine = all.filter { it.user == r.login }.reversed()
                val size = r["size"].toIntOrNull() ?: 10
                val page = maxOf(1, r["page"].toIntOrNull() ?: 1)
                mapOf("list" to mine.drop((page - 1) * size).take(size), "page" to page, "pageJs" to maxOf(1, (mine.size + size - 1) / size), "total" to mine.size)
            }
            handlers["feedbackShow"] = { r ->
                val u = r.login
                all.find { it.id.toString() == r["id"] && it.user == u } ?: refuse("反馈不存在")
            }
        }
    }
}
