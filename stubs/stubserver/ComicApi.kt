// The replacement API server standing in for the app's backend: comics (details, chapters, lists), book and comic categories.
package stubserver

import com.google.gson.JsonObject

class ComicApi(private val s: ApiServer) {
    /** Recommendations (type 1) and error reports (type 2): (type, comic id, user id). */
    val stateSubmits = ArrayList<Triple<Int, Int, Int>>()

    private fun comics() = s.catalogue["comics"].asJsonArray.map { it.asJsonObject }

    private fun comic(id: String) = comics().find { it["id"].asString == id } ?: refuse("漫画不存在")

    private fun number(c: JsonObject, key: String) = c[key]?.asString?.filter { it.isDigit() || it == '.' }?.toDoubleOrNull() ?: 0.0

    /** A chapter's id as the app knows it: unique across comics. */
    private fun chapterId(c: JsonObject, ch: JsonObject) = c["id"].asInt * 1000 + ch["id"].asInt

    /** A comic as the app's Book bean. */
    private fun book(c: JsonObject): Map<String, Any?> {
        val chapters = c["chapters"].asJsonArray
        return mapOf(
            "id" to c["id"].asInt, "cid" to c["cid"].asInt, "name" to c["name"].asString, "author" to c["author"].asString,
            "pic" to c["pic"].asString, "picBanner" to c["pic"].asString, "state" to c["state"].asString, "pay" to c["pay"].asInt,
            "score" to c["score"].asString, "hits" to c["hits"].asString, "hitsS" to c["shits"].asString, "text" to c["text"].asString,
            "tags" to c["tags"], "zName" to chapters.last().asJsonObject["name"].asString, "updateTime" to "2026-12-01",
            "nums" to chapters.size().toString(), "chapterId" to chapterId(c, chapters[0].asJsonObject)
        )
    }

    /** A chapter's pay as the user sees it: -1 log in first, 1 VIP needed, 0 readable. */
    private fun pay(chapterPay: Int, r: Req) = when {
        chapterPay == 0 -> 0
        r.user == null -> -1
        r.user!!.vip == 0 -> 1
        else -> 0
    }

    init {
        with(s) {
            for (c in comics()) {
                for (ch in c["chapters"].asJsonArray.map { it.asJsonObject }) {
                    // the chapter's reading page, as CartoonContentActivity opens it
                    files["cartoon/${c["id"]}/${chapterId(c, ch)}.html"] = "text/html; charset=utf-8" to
                        "<html><body>${ch["pics"].asJsonArray.joinToString("") { "<img src=\"${it.asString}\">" }}</body></html>".toByteArray()
                }
            }
            fun types(key: String, items: String) = mapOf("list" to catalogue[key].asJsonArray.map { it.asJsonObject }.map { t ->
                mapOf("name" to t["name"].asString, "tplid" to t["tplid"].asInt, "books" to catalogue[items].asJsonArray.map { it.asJsonObject }
                    .filter { it["cid"].asInt == t["id"].asInt }
                    .map { mapOf("id" to it["id"].asInt, "name" to it["name"].asString, "pic" to (it["pic"]?.asString ?: url + "static/book${it["id"]}.jpg")) })
            }, "page" to 1, "pageJs" to 1, "total" to catalogue[key].asJsonArray.size())
            handlers["bookType"] = { types("bookTypes", "books") }
            handlers["cartoonType"] = { types("comicTypes", "comics") }
            handlers["cartoonDetails"] = { r -> book(comic(r["id"])) }
            handlers["cartoonChapter"] = { r ->
                val c = comic(r["id"])
                val list = c["chapters"].asJsonArray.map { it.asJsonObject }.map { ch ->
                    mapOf("id" to chapterId(c, ch), "mid" to c["id"].asInt, "zid" to ch["id"].asInt, "name" to ch["name"].asString,
                        "pay" to pay(ch["pay"].asInt, r), "pic" to ch["pics"].asJsonArray[0].asString)
                }
                mapOf("list" to list, "page" to 1, "pageJs" to 1, "total" to list.size)
            }
            handlers["cartoonData"] = { r ->
                var list = comics()
                if (r["author"].isNotEmpty()) list = list.filter { it["author"].asString == r["author"] }
                if (r["cid"].isNotEmpty()) list = list.filter { it["cid"].asString == r["cid"] }
                if (r["state"].isNotEmpty()) list = list.filter { it["state"].asString == if (r["state"] == "2") "完结" else "连载" }
                list = when (val sort = r["sort"]) {
                    "", "id", "uptime" -> list.sortedByDescending { it["id"].asInt }
                    else -> list.sortedByDescending { number(it, sort.removePrefix("z").removePrefix("y")) }
                }
                r.page(list.map { book(it) })
            }
            handlers["cartoonStateSubmit"] = { r ->
                stateSubmits += Triple(r["type"].toInt(), comic(r["mid"])["id"].asInt, r.user?.id ?: 0)
                null
            }
        }
    }
}
