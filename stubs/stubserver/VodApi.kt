// The replacement API server standing in for the app's backend: videos as the lists show them, and the filtered, sorted video list (getVodData).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class VodApi(private val s: ApiServer) {
    val videos: List<JsonObject> = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }
    private val periods = s.catalogue["periodHits"].asJsonObject

    fun video(vid: Int) = videos.find { it["vid"].asInt == vid }

    /** A video as a list item (VideoBean's keys): no sources. */
    fun item(v: JsonObject) = JsonObject().apply {
        for (key in listOf("vid", "name", "pay", "score", "hits", "actor", "director", "state", "type", "year", "text")) add(key, v[key])
        add("tags", v["tags"])
        addProperty("pic", v["pic"]?.asString ?: "${s.url}static/vod${v["vid"]}.jpg")
        addProperty("picx", v["picx"]?.asString ?: "${s.url}static/vod${v["vid"]}x.jpg")
    }

    /** The value a sort key names: hits, rhits/dhits (day), zhits (week), yhits (month), score, id and uptime (newest). */
    fun sortValue(v: JsonObject, sort: String): Double = when (sort) {
        "rhits", "dhits" -> periods[v["vid"].asString].asJsonArray[0].asDouble
        "zhits" -> periods[v["vid"].asString].asJsonArray[1].asDouble
        "yhits" -> periods[v["vid"].asString].asJsonArray[2].asDouble
        "score" -> v["score"].asDouble
        "id" -> v["vid"].asDouble
        "uptime" -> v["year"].asDouble * 10000 + v["vid"].asDouble
        else -> v["hits"].asDouble
    }

    /** One page of a list: {list, page, pageJs, total}. */
    fun page(all: List<Any>, r: Req, size: Int = 20): Map<String, Any> {
        val page = r["page"].toIntOrNull()?.coerceAtLeast(1) ?: 1
        return mapOf("list" to all.drop((page - 1) * size).take(size), "page" to page, "pageJs" to maxOf(1, (all.size + size - 1) / size), "total" to all.size)
    }

    init {
        with(s) {
            /** cid, key (name or actor), state (1 finished, 2 still airing), sort (see sortValue), page. */
            handlers["getVodData"] = { r ->
                val list = videos.filter { v ->
                    (r["cid"].isEmpty() || r["cid"] == "0" || v["cid"].asString == r["cid"]) &&
                        (r["key"].isEmpty() || r["key"] in v["name"].asString || r["key"] in v["actor"].asString) &&
                        (r["state"].isEmpty() || (v["state"].asString.startsWith("更新")) == (r["state"] == "2"))
                }.sortedByDescending { sortValue(it, r["sort"]) }
                page(list.map { item(it) }, r)
            }
        }
    }
}
