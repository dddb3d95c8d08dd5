// The replacement API server standing in for the app's backend: video categories and filtered, sorted, paged video lists.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class VodApi(private val s: ApiServer) {
    val videos: List<JsonObject> = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }
    /** Search words and how often they were searched. */
    val searches = LinkedHashMap<String, Int>()

    /** A video as the lists show it (no sources), with the user's favourite mark. */
    fun item(v: JsonObject, user: Account?) = v.deepCopy().apply {
        remove("play")
        if (!has("pic")) addProperty("pic", s.url + "static/vod${v["vid"].asInt}.jpg")
        addProperty("fav", if (s.isFav(user, "vod", v["vid"].asInt)) 1 else 0)
    }

    /** One page of [all]: {list, page, pageJs, total}; page 0 is the first. */
    fun <T> page(all: List<T>, r: Req, size: Int = r["size"].toIntOrNull() ?: 9): Map<String, Any> {
        val page = maxOf(1, r["page"].toIntOrNull() ?: 1)
        return mapOf("list" to all.drop((page - 1) * size).take(size), "page" to page, "pageJs" to maxOf(1, (all.size + size - 1) / size), "total" to all.size)
    }

    /** Number of a video field used as a sort key ("id" is vid, "uptime" the year); missing fields count 0. */
    private fun num(v: JsonObject, sort: String) = v[mapOf("id" to "vid", "uptime" to "year")[sort] ?: sort]?.asString?.toDoubleOrNull() ?: 0.0

    init {
        with(s) {
            handlers["getVodClassify"] = { mapOf("list" to catalogue["types"]) }
            handlers["getVodData"] = { r ->
                val key = r["key"].trim()
                if (key.isNotEmpty()) searches[key] = (searches[key] ?: 0) + 1
                var list = videos.filter { v ->
                    (key.isEmpty() || key in v["name"].asString || key in v["actor"].asString) &&
                        (r["fid"].let { it == "" || it == "0" || it == v["cid"].asString }) &&
                        // 1 = finished, 2 = still updating
                        (r["state"].let { it == "" || it == "0" || (it == "2") == v["state"].asString.startsWith("更新") }) &&
                        r["tags"].split(",").filter { it.isNotEmpty() }.all { t -> v["tags"].asJsonArray.any { it.asString == t } } &&
                        // any other field of the videos filters too (cid, pay, year, stars …; a list field by membership)
                        r.params.all { (k, p) ->
                            val f = v[k]
                            k in setOf("name", "state", "tags") || p.isEmpty() || f == null ||
                                (if (f is JsonArray) f.any { it.asString == p } else f.asString == p)
                        }
                }
                val sort = r["sort"]
                if (sort.isNotEmpty()) list = list.sortedByDescending { num(it, sort) }
                page(list.map { item(it, r.user) }, r)
            }
        }
    }
}
