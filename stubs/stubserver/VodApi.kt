// The replacement API server standing in for the app's backend: video categories, videos as the lists show them, and the filtered, sorted, paged video list (getVodData).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class VodApi(private val s: ApiServer) {
    val videos: List<JsonObject> = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }
    private val periods = s.catalogue["periodHits"].asJsonObject
    /** Search words and how often they were searched. */
    val searches = LinkedHashMap<String, Int>()

    fun video(vid: Int) = videos.find { it["vid"].asInt == vid }

    /** A video as the lists show it (no sources), with the user's favourite mark. */
    fun item(v: JsonObject, user: Account? = null) = v.deepCopy().apply {
        remove("play")
        if (!has("pic")) addProperty("pic", s.url + "static/vod${v["vid"].asInt}.jpg")
        if (!has("picx")) addProperty("picx", s.url + "static/vod${v["vid"].asInt}x.jpg")
        addProperty("fav", if (s.isFav(user, "vod", v["vid"].asInt)) 1 else 0)
    }

    /** The value a sort key names: rhits/dhits (day), zhits (week), yhits (month), id, uptime (newest), or any numeric field. */
    fun sortValue(v: JsonObject, sort: String): Double = when (sort) {
        "rhits", "dhits" -> periods[v["vid"].asString].asJsonArray[0].asDouble
        "zhits" -> periods[v["vid"].asString].asJsonArray[1].asDouble
        "yhits" -> periods[v["vid"].asString].asJsonArray[2].asDouble
        "id" -> v["vid"].asDouble
        "uptime" -> v["year"].asDouble * 10000 + v["vid"].asDouble
        else -> v[sort]?.asString?.toDoubleOrNull() ?: 0.0
    }

    /** One page of [all]: {list, page, pageJs, total}; page 0 is the first. */
    fun <T> page(all: List<T>, r: Req, size: Int = r["size"].toIntOrNull() ?: 9) = r.page(all, size)

    init {
        with(s) {
            handlers["getVodData"] = { r ->
                val key = r["key"].trim()
                if (key.isNotEmpty()) searches[key] = (searches[key] ?: 0) + 1
                var list = videos.filter { v ->
                    (key.isEmpty() || key in v["name"].asString || key in v["actor"].asString) &&
                        (r["fid"].let { it == "" || it == "0" || it == v["cid"].asString }) &&
                        // 1 = finished, 2 = still updating
                        (r["state"].let { it == "" || it == "0" || (it == "2") == v["state"].asString.startsWith("更新") }) &&
                        r["tags"].split(",").filter { it.isNotEmpty() }.all { t -> v["tags"].asJsonArray.any { it.asString == t } } &&
                        // any other field of the videos filters too (cid, pay, year, stars …; a list field by membership); 0 = all
                        r.params.all { (k, p) ->
                            val f = v[k]
                            k in setOf("name", "state", "tags") || p.isEmpty() || p == "0" || f == null ||
                                (if (f is JsonArray) f.any { it.asString == p } else f.asString == p)
                        }
                }
                val sort = r["sort"]
                if (sort.isNotEmpty()) list = list.sortedByDescending { sortValue(it, sort) }
                page(list.map { item(it, r.user) }, r)
            }
        }
    }
}
