// The replacement API server standing in for the app's backend: viewing history per user (what getWatchSend records, getWatchIndex lists).
package stubserver

class HistoryApi(private val s: ApiServer) {
    /** One watched video: source (zid), episode (jid), position in seconds and when. */
    class Watch(val vid: Int, var zid: Int, var jid: Int, var duration: Int, var time: Long)

    /** Each user's history, newest first. */
    val lists = HashMap<Int, MutableList<Watch>>()

    /** Records a play of [vid] for [user] (the player's getWatchSend). */
    fun watched(user: Account, vid: Int, zid: Int, jid: Int, duration: Int) {
        val list = lists.getOrPut(user.id) { ArrayList() }
        list.removeAll { it.vid == vid }
        list.add(0, Watch(vid, zid, jid, duration, System.currentTimeMillis()))
    }

    init {
        with(s) {
            /** The history as videos: watch {zid, jid, duration}; type "7" within a week, else "30". */
            handlers["getWatchIndex"] = { r ->
                val week = System.currentTimeMillis() - 7 * 86400_000L
                vod.page((lists[r.login.id] ?: emptyList<Watch>()).mapNotNull { w ->
                    vod.video(w.vid)?.let { vod.item(it) }?.apply {
                        addProperty("duration", w.duration)
                        addProperty("type", if (w.time >= week) "7" else "30")
                        add("watch", gson.toJsonTree(mapOf("zid" to w.zid, "jid" to w.jid, "duration" to w.duration)))
                    }
                }, r)
            }
        }
    }
}
