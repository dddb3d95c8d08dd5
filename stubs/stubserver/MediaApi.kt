// The replacement API server standing in for the app's backend: the media host, an m3u8 playlist with its segments for every
// episode of the catalogue, at the catalogue's play URLs ({base}media/{vid}/{zid}/{jid}.m3u8).
package stubserver

class MediaApi(s: ApiServer) {
    /** Segments in each playlist. */
    val segments = 6

    init {
        with(s) {
            for (video in catalogue["videos"].asJsonArray.map { it.asJsonObject }) for (play in video["play"].asJsonArray.map { it.asJsonObject })
                for (ji in play["ji"].asJsonArray.map { it.asJsonObject }) {
                    val path = "media/${video["vid"]}/${play["id"]}/${ji["id"]}"
                    val list = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n")
                    for (i in 0 until segments) {
                        list.append("#EXTINF:10.0,\n${ji["id"]}/$i.ts\n")
                        files["$path/$i.ts"] = "video/mp2t" to "$path segment $i\n".repeat(64).toByteArray()
                    }
                    files["$path.m3u8"] = "application/vnd.apple.mpegurl" to list.append("#EXT-X-ENDLIST\n").toString().toByteArray()
                }
        }
    }
}
