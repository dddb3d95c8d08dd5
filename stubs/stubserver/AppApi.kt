// The replacement API server standing in for the app's backend: app set-up (about, legal pages) and image uploads.
package stubserver

class AppApi(s: ApiServer) {
    init {
        with(s) {
            val pages = catalogue["pages"].asJsonObject
            for ((name, text) in pages.entrySet()) files["page/$name"] = "text/html; charset=utf-8" to "<html><body>${text.asString}</body></html>".toByteArray()
            handlers["getInitAbout"] = { catalogue["init"] }
            handlers["appInit"] = { r -> mapOf("txt" to (pages[r["type"]]?.asString ?: refuse("参数错误"))) }
            handlers["upLoadIMG"] = { r ->
                val path = "upload/${files.size + 1}.png"
                files[path] = "image/png" to (r.files.values.firstOrNull() ?: refuse("请选择图片"))
                mapOf("pic_path" to url + path)
            }
        }
    }
}
