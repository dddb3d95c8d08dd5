// The replacement API server standing in for the app's backend: watch history and favourites (videos and topics) per user.
package stubserver

import com.google.gson.JsonObject

class HistoryApi(private val s: ApiServer) {
    /** A catalogue video as the app's VideoBean (no sources). */
    fun video(vid: Int): JsonObject? = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }.find { it["vid"].asInt == vid }?.deepCopy()?.apply { remove("play") }

    /** A catalogue topic as the app's VideoBean (vid = topic id). */
    fun topic(id: Int): Map<String, Any?>? = s.catalogue["topics"].asJsonArray.map { it.asJsonObject }.find { it["id"].asInt == id }
        ?.let { mapOf("vid" to id, "name" to it["name"].asString, "pic" to it["pic"].asString, "text" to it["text"].asString) }

    /** Records a play of [vid] for [user], as the player's getWatchSend does. */
    fun watched(user: Account, vid: Int, zid: Int, jid: Int, duration: Int) {
        val list = s.watched.getOrPut(user.id) { LinkedHashMap() }
        list.remove(vid)
        list[vid] = Watch(vid, zid, jid, duration)
    }

    private fun ids(text: String) = text.split(",").mapNotNull { it.trim().toIntOrNull() }.ifEmpty { refuse("参数错误") }

    init {
        with(s) {
            handlers["getWatchIndex"] = { r ->
                val week = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L
                r.page((watched[r.login.id] ?: emptyMap<Int, Watch>()).entries.reversed().mapNotNull { (vid, w) ->
                    video(vid)?.apply {
                        addProperty("type", if (w.time >= week) "7" else "30")
                        addProperty("duration", w.duration)
                    }
                })
            }
            handlers["getWatchDel"] = { r ->
                val mine = watched[r.login.id]
                ids(r["vid"]).forEach { mine?.remove(it) }
                null
            }
            fun favs(r: Req, type: String) = favs.getOrPut(r.login.id) { LinkedHashSet() }.filter { it.startsWith("$type/") }.map { it.substringAfter("/").toInt() }
            handlers["getFavVod"] = { r -> r.page(favs(r, "vod").reversed().mapNotNull { video(it) }) }
            handlers["getFavTopic"] = { r -> r.page(favs(r, "topic").reversed().mapNotNull { topic(it) }) }
            handlers["getFavDel"] = { r ->
                if (r["type"] != "vod" && r["type"] != "topic") refuse("参数错误")
                favs[r.login.id]?.removeAll(ids(r["did"]).map { r["type"] + "/" + it }.toSet())
                null
            }
        }
    }
}
