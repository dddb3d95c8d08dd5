// The replacement API server standing in for the app's backend: novels (details, chapters per source, tags, tickets and tips,
// rankings, shelf, recommend/report, reading records, purchase records).
package stubserver

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BookApi(private val s: ApiServer) {
    /** A monthly-ticket vote (gid 0) or a tip of gift gid: amount is tickets or coins. */
    class Given(val uid: Int, val did: Int, val gid: Int, val amount: Int, val time: Long = System.currentTimeMillis())

    /** A counted event on a book: "hits" (opened to read), "shits" (shelved), "dhits" (recommended). */
    class Event(val kind: String, val did: Int, val uid: Int, val time: Long = System.currentTimeMillis())

    val given = ArrayList<Given>()
    val events = ArrayList<Event>()
    /** Error reports: (book id, user id or 0). */
    val reports = ArrayList<Pair<Int, Int>>()
    /** Shelf per user: "book/1", "comic/2". */
    val shelf = HashMap<Int, LinkedHashSet<String>>()
    /** Reading records per user: book id to the time it was last opened. */
    val records = HashMap<Int, LinkedHashMap<Int, Long>>()
    /** Tags users added, with counts, per book. */
    val tags = HashMap<Int, LinkedHashMap<String, Int>>()

    private val books get() = s.catalogue["books"].asJsonArray.map { it.asJsonObject }
    private val gifts get() = s.catalogue["gifts"].asJsonArray.map { it.asJsonObject }
    /** The novel sources of the app's init (the comic one is not among them). */
    private val sources get() = s.catalogue["init"].asJsonObject["source"].asJsonArray.map { it.asJsonObject }.filter { it["type"].asString != "comic" }
    private val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    private fun book(id: String) = books.find { it["id"].asString == id } ?: refuse("书籍不存在")
    private fun pic(b: JsonObject) = b["pic"]?.asString ?: s.url + "static/book${b["id"]}.jpg"

    /** The chapters a source offers: the first source all, each next one a chapter fewer (a lagging mirror). */
    private fun chapters(b: JsonObject, type: String): List<JsonObject> {
        val k = sources.indexOfFirst { it["type"].asString == type }.takeIf { it >= 0 } ?: refuse("站源不存在")
        val all = b["chapters"].asJsonArray.map { it.asJsonObject }
        return all.take(maxOf(1, all.size - k))
    }

    /** Since when a period counts: "z" this week, "y" this month, else always. */
    private fun since(period: String): Long {
        val c = java.util.Calendar.getInstance()
        when (period) {
            "z" -> c.set(java.util.Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
            "y" -> c.set(java.util.Calendar.DAY_OF_MONTH, 1)
            else -> return 0
        }
        c.set(java.util.Calendar.HOUR_OF_DAY, 0); c.set(java.util.Calendar.MINUTE, 0); c.set(java.util.Calendar.SECOND, 0)
        return c.timeInMillis
    }

    /** A book's count for a ranking key: hits, shits, dhits (events), ticket, cion (given), over a period. */
    fun count(did: Int, key: String, period: String = ""): Int {
        val from = since(period)
        return when (key) {
            "ticket" -> given.filter { it.did == did && it.gid == 0 && it.time >= from }.sumOf { it.amount }
            "cion" -> given.filter { it.did == did && it.gid != 0 && it.time >= from }.sumOf { it.amount }
            else -> events.count { it.did == did && it.kind == key && it.time >= from }
        }
    }

    /** Rank (1.., 0 off the board of ten) and how much more is needed to be on it. */
    private fun rank(values: Map<Int, Int>, id: Int): Pair<Int, Int> {
        val board = values.filter { it.value > 0 }.entries.sortedByDescending { it.value }
        val i = board.indexOfFirst { it.key == id }
        if (i in 0..9) return i + 1 to 0
        return 0 to (if (board.size >= 10) board[9].value + 1 else 1) - (values[id] ?: 0)
    }

    private fun bookRank(did: Int, key: String, period: String) = rank(books.associate { it["id"].asInt to count(it["id"].asInt, key, period) }, did)

    /** A book as the app's Book bean, seen by [user]. */
    fun bean(b: JsonObject, user: Account?): MutableMap<String, Any?> {
        val id = b["id"].asInt
        val chapters = b["chapters"].asJsonArray
        val added = tags[id]?.entries?.sortedByDescending { it.value }?.map { it.key } ?: emptyList()
        val (ticketRankMonth, ticketPoor) = bookRank(id, "ticket", "y")
        val (cionRankMonth, cionPoor) = bookRank(id, "cion", "y")
        return mutableMapOf(
            "id" to id, "cid" to b["cid"].asInt, "name" to b["name"].asString, "author" to b["author"].asString,
            "pic" to pic(b), "picBanner" to pic(b), "state" to b["state"].asString, "pay" to b["pay"].asInt,
            "score" to b["score"].asString, "hits" to b["hits"].asString, "hitsS" to count(id, "shits").toString(),
            "hitsD" to count(id, "dhits").toString(), "text" to b["text"].asString, "textNum" to b["textNum"].asString,
            "tags" to (b["tags"].asJsonArray.map { it.asString } + added).distinct(),
            "zName" to chapters.last().asJsonObject["name"].asString, "updateTime" to "2026-12-01", "nums" to chapters.size().toString(),
            "bottom" to mapOf("list" to books.filter { it !== b && (it["author"] == b["author"] || it["cid"] == b["cid"]) }
                .map { mapOf("id" to it["id"].asInt, "name" to it["name"].asString, "pic" to pic(it)) }),
            "source" to sources.map { src -> src.deepCopy().apply { addProperty("zname", chapters(b, src["type"].asString).last()["name"].asString) } },
            "fav" to if (user != null && "book/$id" in (shelf[user.id] ?: emptySet<String>())) 1 else 0,
            "zan" to if (user != null && events.any { it.kind == "dhits" && it.did == id && it.uid == user.id }) 1 else 0,
            "ticket_rank" to bookRank(id, "ticket", "").first, "ticket_rank_month" to "$ticketRankMonth", "ticket_poor_month" to "$ticketPoor",
            "cion_rank_month" to "$cionRankMonth", "cion_poor_month" to "$cionPoor",
            "yticket" to count(id, "ticket", "y"), "ycion" to count(id, "cion", "y"), "cion" to count(id, "cion").toString(),
            "user" to mapOf("cion" to "${user?.cion ?: 0}", "ticket" to "${user?.ticket ?: 0}")
        )
    }

    /** Givers ranked for a book (or all books when did is empty): tickets, coins or both, over a period. */
    private fun hot(r: Req, pick: (Given) -> Boolean, unit: String): Map<String, Any> {
        val did = r["did"].toIntOrNull()
        val from = since(if (r["type"] == "1") "y" else "")
        val mine = given.filter { (did == null || it.did == did) && it.time >= from && pick(it) }
        val byUser = mine.groupBy { it.uid }.mapValues { e -> e.value.sumOf { it.amount } }
        val list = byUser.entries.sortedByDescending { it.value }.map { e ->
            val a = s.users.first { it.id == e.key }
            mapOf("name" to a.nickname, "pic" to a.pic, "num" to e.value, "vipGrade" to a.vip)
        }
        val (myRank, myPoor) = rank(byUser, r.user?.id ?: 0)
        val ofBook = if (did == null) 0 else bookRank(did, unit, if (r["type"] == "1") "y" else "").first
        return mapOf("gift_num" to if (unit == "fans") byUser.size else mine.sumOf { it.amount }, "gift_rank" to ofBook,
            "my_gift_num" to (byUser[r.user?.id ?: 0] ?: 0), "my_rank" to myRank, "my_gift_poor" to myPoor) + r.page(list)
    }

    init {
        with(s) {
            for (b in books) {
                for (ch in b["chapters"].asJsonArray) files["book/${b["id"]}/${ch.asJsonObject["id"].asString}.txt"] =
                    "text/plain; charset=utf-8" to ch.asJsonObject["text"].asString.toByteArray()
            }

            handlers["bookInfo"] = { r -> bean(book(r["id"]), r.user) }
            // opening the chapter list counts a hit and, logged in, writes the reading record
            handlers["bookDir"] = { r ->
                val b = book(r["id"])
                events += Event("hits", b["id"].asInt, r.user?.id ?: 0)
                r.user?.let { u -> records.getOrPut(u.id) { LinkedHashMap() }.apply { remove(b["id"].asInt); put(b["id"].asInt, System.currentTimeMillis()) } }
                val list = chapters(b, r["type"]).map { ch ->
                    // what the user sees: -1 log in first, 1 VIP needed, 0 readable (and then the text's address)
                    val pay = when {
                        ch["pay"].asInt == 0 -> 0
                        r.user == null -> -1
                        r.user!!.vip == 0 -> 1
                        else -> 0
                    }
                    mapOf("id" to ch["id"].asInt, "mid" to b["id"].asInt, "zid" to b["id"].asInt * 1000 + ch["id"].asInt, "name" to ch["name"].asString,
                        "pay" to pay, "pic" to if (pay == 0) url + "book/${b["id"]}/${ch["id"].asString}.txt" else "")
                }
                mapOf("list" to list, "page" to 1, "pageJs" to 1, "total" to list.size)
            }
            handlers["bookSource"] = { r ->
                val b = book(r["did"])
                val src = sources.find { it["type"].asString == r["type"] } ?: refuse("站源不存在")
                src.deepCopy().apply { addProperty("zname", chapters(b, r["type"]).last()["name"].asString) }
            }
            handlers["getBookTagsAdd"] = { r ->
                r.login
                val counts = tags.getOrPut(book(r["did"])["id"].asInt) { LinkedHashMap() }
                val list = r["tags"].split(",").map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { refuse("请选择标签") }
                for (t in list) counts[t] = (counts[t] ?: 0) + 1
                mapOf("id" to 0, "title" to list.joinToString(","))
            }
            handlers["getGiftDanmu"] = { r ->
                val did = r["did"].toIntOrNull()
                mapOf("list" to given.filter { it.did == did }.takeLast(20).reversed().map { g ->
                    val who = users.first { it.id == g.uid }.nickname
                    mapOf("id" to g.gid, "title" to if (g.gid == 0) "$who 投了${g.amount}张月票" else "$who 打赏了${gifts.first { it["id"].asInt == g.gid }["name"].asString}")
                })
            }
            handlers["getGiftIndex"] = { r ->
                mapOf("list" to if (r["type"] == "ticket") listOf(1, 2, 5, 10).map { mapOf("id" to it, "num" to it, "name" to "${it}张") } else gifts)
            }
            handlers["getGiftTicketAdd"] = { r ->
                val u = r.login
                val b = book(r["did"])
                val num = r["num"].toIntOrNull()?.takeIf { it > 0 } ?: refuse("参数错误")
                if (u.ticket < num) refuse("月票不足")
                u.ticket -= num
                given += Given(u.id, b["id"].asInt, 0, num)
                mapOf("id" to 0, "num" to num, "data" to mapOf("name" to b["name"].asString))
            }
            handlers["getGiftRewardAdd"] = { r ->
                val u = r.login
                val b = book(r["did"])
                val g = gifts.find { it["id"].asString == r["gid"] } ?: refuse("礼物不存在")
                val cost = g["cion"].asInt
                if (u.cion < cost) refuse("书币不足")
                u.cion -= cost
                given += Given(u.id, b["id"].asInt, g["id"].asInt, cost)
                mapOf("id" to g["id"].asInt, "giftName" to g["name"].asString, "cion" to "$cost", "data" to mapOf("name" to b["name"].asString))
            }
            handlers["getGiftTicketHot"] = { r -> hot(r, { it.gid == 0 }, "ticket") }
            handlers["getGiftRewardHot"] = { r -> hot(r, { it.gid != 0 }, "cion") }
            handlers["getGiftFansHot"] = { r -> hot(r, { true }, "fans") }
            handlers["bookInit"] = { r ->
                val b = book(r["bid"])
                when (r["type"]) {
                    "1" -> if (events.none { it.kind == "dhits" && it.did == b["id"].asInt && it.uid == r.login.id }) events += Event("dhits", b["id"].asInt, r.login.id)
                    "2" -> reports += b["id"].asInt to (r.user?.id ?: 0)
                    else -> refuse("参数错误")
                }
                null
            }
            handlers["shelfAdd"] = { r ->
                val u = r.login
                val id = r["id"].toIntOrNull() ?: refuse("参数错误")
                when (r["type"]) {
                    "book" -> book(r["id"])
                    "comic" -> catalogue["comics"].asJsonArray.find { it.asJsonObject["id"].asInt == id } ?: refuse("漫画不存在")
                    else -> refuse("参数错误")
                }
                if (shelf.getOrPut(u.id) { LinkedHashSet() }.add(r["type"] + "/" + id)) events += Event("shits", id, u.id)
                null
            }
            // rankings: fid = category; sort = [z week | y month] + hits/shits/dhits/ticket/cion; buy = the user's purchase record
            handlers["bookData"] = { r ->
                if (r["buy"].isNotEmpty()) {
                    val uid = r.login.id
                    val mine = given.filter { it.uid == uid && it.gid != 0 && r["buy"] == "book" }.groupBy { it.did }
                    r.page(mine.map { (did, l) -> bean(book("$did"), r.user).apply { put("nums", "${l.size}"); put("cion", "${l.sumOf { it.amount }}") } })
                } else {
                    var list = books
                    if (r["fid"].isNotEmpty()) list = list.filter { it["cid"].asString == r["fid"] }
                    val sort = r["sort"]
                    if (sort.isNotEmpty()) {
                        val period = sort.take(1).takeIf { it == "z" || it == "y" } ?: ""
                        list = list.sortedByDescending { count(it["id"].asInt, sort.removePrefix(period), period) }
                    }
                    r.page(list.map { bean(it, r.user) })
                }
            }
            handlers["selectStoryRecord"] = { r ->
                val mine = records[r.login.id] ?: LinkedHashMap()
                r.page(mine.entries.reversed().map { (id, t) ->
                    val b = book("$id")
                    mapOf("id" to id, "name" to b["name"].asString, "book_img" to pic(b), "book_read_type" to 1, "addTime" to time.format(Date(t)),
                        "new_chapter" to b["chapters"].asJsonArray.last().asJsonObject["name"].asString)
                })
            }
            handlers["delStore"] = { r ->
                val mine = records[r.login.id]
                if (r["type"] != "book") refuse("参数错误")
                r["ids"].split(",").mapNotNull { it.trim().toIntOrNull() }.forEach { mine?.remove(it) }
                null
            }
        }
    }
}
