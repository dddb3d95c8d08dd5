// The replacement API server standing in for the app's backend: the start (whitelist, invitations) and the home tabs (categories, home feed, stars, topics).
package stubserver

import com.google.gson.JsonObject

class HomeApi(s: ApiServer) {
    /** Recorded invitations: inviter (fid), agent (aid) and the invited user (0 when not logged in). */
    val invitations = ArrayList<Triple<Int, Int, Int>>()

    init {
        with(s) {
            val home = catalogue["home"].asJsonObject
            val types = catalogue["types"].asJsonArray.map { it.asJsonObject }
            fun list(items: List<Any>) = mapOf("list" to items, "page" to 1, "pageJs" to 1, "total" to items.size)
            fun module(name: String, query: Map<String, String>, vods: List<JsonObject>) =
                mapOf("name" to name, "query" to query, "vod" to vods.take(6).map { vod.item(it) })
            fun byCid(cid: String) = vod.videos.filter { it["cid"].asString == cid }
            /** The feed: notice, ads, list[0] = banner videos, then the modules with the query their "more" opens. */
            fun feed(banner: List<JsonObject>, modules: List<Any>) =
                mapOf("notice" to home["notice"], "ads" to home["ads"], "list" to listOf(module("banner", mapOf(), banner)) + modules)

            handlers["whiteList"] = { list(catalogue["hosts"].asJsonArray.map { it.asString }) }
            handlers["userInvitatione"] = { r ->
                val fid = r["fid"].toIntOrNull() ?: 0
                if (fid == 0 && (r["aid"].toIntOrNull() ?: 0) == 0) refuse("参数错误")
                if (fid != 0 && fid == r.user?.id) refuse("不能邀请自己")
                invitations += Triple(fid, r["aid"].toIntOrNull() ?: 0, r.user?.id ?: 0)
                null
            }
            handlers["getVodClassify"] = { r -> list(types.take(r["size"].toIntOrNull() ?: types.size)) }
            handlers["getVodIndex"] = {
                val hot = vod.videos.sortedByDescending { vod.sortValue(it, "hits") }
                val new = vod.videos.sortedByDescending { vod.sortValue(it, "uptime") }
                feed(home["banner"].asJsonArray.mapNotNull { vod.video(it.asInt) },
                    listOf(module("热播推荐", mapOf("sort" to "hits"), hot), module("最新上线", mapOf("sort" to "uptime"), new)) +
                        types.map { module(it["name"].asString, mapOf("cid" to it["id"].asString), byCid(it["id"].asString)) })
            }
            handlers["getVodLists"] = { r ->
                val type = types.find { it["id"].asString == r["cid"] } ?: refuse("分类不存在")
                val hot = byCid(r["cid"]).sortedByDescending { vod.sortValue(it, "hits") }
                val new = byCid(r["cid"]).sortedByDescending { vod.sortValue(it, "uptime") }
                feed(hot.take(2), listOf(module("热播${type["name"].asString}", mapOf("cid" to r["cid"], "sort" to "hits"), hot),
                    module("最新${type["name"].asString}", mapOf("cid" to r["cid"], "sort" to "uptime"), new)))
            }
            handlers["getTopicIndex"] = { r ->
                vod.page(catalogue["topics"].asJsonArray.map { t ->
                    val o = t.asJsonObject
                    mapOf("vid" to o["id"], "name" to o["name"], "pic" to o["pic"], "text" to o["text"])
                }, r)
            }
        }
    }
}
