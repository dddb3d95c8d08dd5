// The replacement API server standing in for the app's backend: watching videos (details with paid episodes, related, history, coin purchase, favourites, danmaku, play-host reports).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valretro.app.net.RequestBean

/** One watch record of a user: the fields of VideoBean.Watch plus the video and when. */
class Watch(val vid: Int, var zid: Int, var jid: Int, var duration: Int, var time: Long = System.currentTimeMillis())

class PlayApi(private val s: ApiServer) {
    /** Watch history by user id, latest last (one record per video). */
    val history = s.watched
    /** Favourites by user id: "type/id". */
    val favourites = s.favs
    /** Coin episodes bought by user id: "vid/jid". */
    val bought = HashMap<Int, HashSet<String>>()
    /** Danmaku by episode "vid/zid/jid": {text, time, color}. */
    val barrages = HashMap<String, MutableList<Map<String, Any>>>()
    /** Play urls reported by players outside the host whitelist. */
    val reported = ArrayList<String>()
    /** Live danmaku: the Socket.IO relay. */
    val socket = DanmakuSocket()

    fun video(vid: Int) = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }.find { it["vid"].asInt == vid } ?: refuse("视频不存在")

    fun playurl(v: JsonObject, zid: Int, ep: JsonObject) = ep["playurl"]?.asString
        ?: s.catalogue["playurl"].asString.replace("{vid}", v["vid"].asString).replace("{zid}", "$zid").replace("{jid}", ep["id"].asString)

    /** The room a viewer of an episode joins: as the app names it, digest(name + episode number). */
    fun room(v: JsonObject, zid: Int, jid: Int): String {
        val ji = v["play"].asJsonArray.map { it.asJsonObject }.find { it["id"].asInt == zid }?.get("ji")?.asJsonArray ?: return ""
        return RequestBean.digest(v["name"].asString + (ji.indexOfFirst { it.asJsonObject["id"].asInt == jid } + 1))
    }

    fun page(list: List<Any>, r: Req, size: Int = 10) = r.page(list, size)

    private fun related(v: JsonObject) = s.catalogue["videos"].asJsonArray.map { it.asJsonObject }.filter { it["cid"] == v["cid"] && it["vid"] != v["vid"] }

    init {
        with(s) {
            handlers["getVodInfo"] = { r ->
                val v = video(r["id"].toIntOrNull() ?: 0)
                val user = r.user
                val buys = user?.let { bought[it.id] } ?: emptySet<String>()
                val info = v.deepCopy()
                for (src in info["play"].asJsonArray.map { it.asJsonObject }) for (ep in src["ji"].asJsonArray.map { it.asJsonObject }) {
                    ep.addProperty("playurl", playurl(v, src["id"].asInt, ep))
                    ep.addProperty("is_buy", if ("${v["vid"]}/${ep["id"]}" in buys) 1 else 0)
                }
                info.add("ads", catalogue["vodAds"])
                info.add("proved", catalogue["proved"])
                info.add("user", JsonObject().apply { addProperty("vip", user?.vip ?: 0) })
                val w = user?.let { watched[it.id]?.get(v["vid"].asInt) }
                info.add("watch", gson.toJsonTree(mapOf("zid" to (w?.zid ?: 0), "jid" to (w?.jid ?: 0), "duration" to (w?.duration ?: 0))))
                info.add("lovelist", gson.toJsonTree(related(v).take(6)))
                info.add("starlist", JsonArray().apply {
                    catalogue["stars"].asJsonArray.filter { st -> v["stars"].asJsonArray.any { it.asInt == st.asJsonObject["id"].asInt } }.forEach { add(it) }
                })
                info.addProperty("fav", if (user != null && "vod/${v["vid"]}" in favourites[user.id].orEmpty()) 1 else 0)
                info.addProperty("down", 1)
                info.addProperty("share_text", catalogue["init"].asJsonObject["shareText"].asString + "《${v["name"].asString}》")
                info.addProperty("share_url", catalogue["init"].asJsonObject["shareUrl"].asString + "?vid=${v["vid"]}")
                info
            }
            handlers["getVodLove"] = { r -> page(related(video(r["id"].toIntOrNull() ?: 0)).drop(6), r) }
            handlers["getWatchSend"] = { r ->
                val vid = r["vid"].toIntOrNull() ?: refuse("参数错误")
                val list = watched.getOrPut(r.login.id) { LinkedHashMap() }
                list.remove(vid)
                list[vid] = Watch(vid, r["zid"].toIntOrNull() ?: 0, r["jid"].toIntOrNull() ?: 0, r["duration"].toIntOrNull() ?: 0)
                null
            }
            handlers["getVodPay"] = { r ->
                val user = r.login
                val v = video(r["id"].toIntOrNull() ?: 0)
                val ep = v["play"].asJsonArray.flatMap { it.asJsonObject["ji"].asJsonArray }.map { it.asJsonObject }
                    .find { it["id"].asString == r["sid"] && it["pay"].asInt == 2 } ?: refuse("该集无需购买")
                val key = "${v["vid"]}/${ep["id"]}"
                val mine = bought.getOrPut(user.id) { HashSet() }
                if (key in mine) refuse("已购买")
                val cion = ep["cion"].asInt
                if (user.cion < cion) refuse("金币不足")
                user.cion -= cion
                mine += key
                null
            }
            handlers["whiteListAdd"] = { r ->
                if (r["playurl"].isEmpty()) refuse("参数错误")
                reported += r["playurl"]
                null
            }
            handlers["getFavAdd"] = { r ->
                val key = r["type"].ifEmpty { "vod" } + "/" + r["did"]
                val favs = favourites.getOrPut(r.login.id) { LinkedHashSet() }
                if (!favs.remove(key)) favs += key
                null
            }
            handlers["getBarrageIndex"] = { r -> page(barrages["${r["vid"]}/${r["zid"]}/${r["jid"]}"].orEmpty(), r, 1000) }
            handlers["getBarrageSend"] = { r ->
                r.login
                val text = r["text"].trim().ifEmpty { refuse("请输入弹幕内容") }
                val item = mapOf("text" to text, "time" to (r["duration"].toIntOrNull() ?: 0), "color" to "#FFFFFFFF")
                barrages.getOrPut("${r["vid"]}/${r["zid"]}/${r["jid"]}") { ArrayList() } += item
                val v = video(r["vid"].toIntOrNull() ?: 0)
                socket.emit(room(v, r["zid"].toIntOrNull() ?: 0, r["jid"].toIntOrNull() ?: 0), "new_msg", gson.toJson(mapOf("text" to text)))
                item
            }
        }
    }
}
