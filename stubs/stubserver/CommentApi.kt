// The replacement API server standing in for the app's backend: comments (reports so far).
package stubserver

class CommentApi(s: ApiServer) {
    /** Reported comments: comment id and reporter (0 when not logged in). */
    val reports = ArrayList<Pair<Int, Int>>()

    init {
        with(s) {
            handlers["commentReport"] = { r ->
                reports += (r["id"].toIntOrNull() ?: refuse("参数错误")) to (r.user?.id ?: 0)
                null
            }
        }
    }
}
