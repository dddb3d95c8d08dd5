// The replacement API server standing in for the app's backend: search words, title requests, the filter sheet, topics, favourites and stars.
package stubserver

import com.google.gson.JsonObject

/** A requested title and the users (0 = not logged in) who asked for it. */
class Wanted(val id: Int, val name: String) {
    @Transient val users = LinkedHashSet<Int>()
}

class FindApi(s: ApiServer) {
    val wanted = ArrayList<Wanted>()

    init {
        with(s) {
            val topics = catalogue["topics"].asJsonArray.map { it.asJsonObject }
            val stars = catalogue["stars"].asJsonArray.map { it.asJsonObject }
            fun star(st: JsonObject) = st.deepCopy().apply {
                addProperty("share_text", "${st["name"].asString}的影视作品都在白兔影视")
                addProperty("share_url", url + "page/share")
            }

            // hot words: the catalogue's, then the searched ones, most searched first; suggestions: the most watched videos
            handlers["getVodSearch"] = { r ->
                val words = (catalogue["hot"].asJsonArray.map { it.asString } + vod.searches.keys)
                    .distinct().sortedByDescending { vod.searches[it] ?: 0 }
                mapOf("hot" to words.take(10).map { mapOf("name" to it) },
                    "love" to vod.videos.sortedByDescending { it["hits"].asInt }.take(6).map {
                        vod.item(it, r.user).apply { add("id", get("vid")) }
                    })
            }
            // titles to request for a word: those asked for before that hold it, and the word itself
            handlers["getForumSearch"] = { r ->
                val key = r["key"].trim().ifEmpty { refuse("请输入片名") }
                if (wanted.none { it.name == key }) wanted += Wanted(wanted.size + 1, key)
                mapOf("list" to wanted.filter { key in it.name })
            }
            handlers["getForumSend"] = { r ->
                val w = wanted.find { it.id == r["id"].toIntOrNull() } ?: refuse("求片不存在")
                if (!w.users.add(r.user?.id ?: 0)) refuse("已经求过这部片了")
                w
            }
            // the filter sheet: tags first, then category and state; {} alone answers the tag list
            handlers["getBookTags"] = { r ->
                val tags = vod.videos.flatMap { v -> v["tags"].asJsonArray.map { it.asString } }.distinct()
                fun item(name: String, key: String, value: Any) = mapOf("name" to name, "parKey" to key, "parVal" to value.toString())
                if (r["size"].isEmpty()) mapOf("list" to tags.mapIndexed { i, t -> mapOf("id" to i, "title" to t, "name" to t) })
                else mapOf("list" to listOf(
                    mapOf("name" to "标签", "type" to tags.map { item(it, "tags", it) }),
                    mapOf("name" to "分类", "type" to listOf(item("全部", "fid", 0)) +
                        catalogue["types"].asJsonArray.map { item(it.asJsonObject["name"].asString, "fid", it.asJsonObject["id"].asInt) }),
                    mapOf("name" to "状态", "type" to listOf(item("全部", "state", 0), item("已完结", "state", 1), item("连载中", "state", 2)))))
            }
            handlers["getTopicInfo"] = { r ->
                val t = topics.find { it["id"].asString == r["id"] } ?: refuse("专题不存在")
                val list = t["vids"].asJsonArray.mapNotNull { id -> vod.videos.find { it["vid"] == id } }.map { vod.item(it, r.user) }
                vod.page(list, r) + ("info" to mapOf("name" to t["name"].asString, "pic" to t["pic"].asString,
                    "fav" to if (isFav(r.user, "topic", t["id"].asInt)) 1 else 0))
            }
            handlers["getStarIndex"] = { r ->
                vod.page(catalogue["starGroups"].asJsonArray.map { it.asJsonObject }.map { g ->
                    g.deepCopy().apply { add("star", gson.toJsonTree(stars.filter { it["group"] == g["id"] })) }
                }, r, 10)
            }
            handlers["getStarData"] = { r -> vod.page(stars.filter { it["group"].asString == r["cid"] }.map(::star), r) }
            handlers["getStarInfo"] = { r -> star(stars.find { it["id"].asString == r["id"] } ?: refuse("明星不存在")) }
        }
    }
}
