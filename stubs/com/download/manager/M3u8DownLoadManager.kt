// Stands in for the in-house m3u8 download module's manager (com.download.manager.M3u8DownLoadManager): downloads a
// playlist and its segments over HTTP into the app's files (one directory per playlist, holding index.m3u8 that names
// the local segments), one thread per task; a paused task stops before its next segment and resumes where it stopped.
// Callbacks run on the main thread in order, the task waiting for each.
package com.download.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.download.manager.interfaces.OnDownLoadTaskCallBack
import java.io.File
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import kotlin.concurrent.thread

class M3u8DownLoadManager private constructor() {
    private class Task {
        @Volatile var paused = false
    }

    private var saveDirs = "videoCache"
    private val callBacks = ConcurrentHashMap<String, OnDownLoadTaskCallBack>()
    private val tasks = HashMap<String, Task>()
    private val main = Handler(Looper.getMainLooper())

    /** The save directory; kept inside the app's files directory (the part after "/files/"). */
    fun setSaveDirs(dirs: String) {
        saveDirs = dirs.substringAfter("/files/")
    }

    fun setDownLoadTaskCallBack(url: String, callBack: OnDownLoadTaskCallBack) {
        callBacks[url] = callBack
    }

    /** Pauses a running download; it stops before its next segment. */
    @Synchronized
    fun pauseOrStopTask(url: String) {
        tasks[url]?.paused = true
    }

    /** Starts a download, resumes a paused one; a running one goes on. */
    @Synchronized
    fun start(context: Context, url: String) {
        tasks[url]?.let { it.paused = false; return }
        val task = Task()
        tasks[url] = task
        val dir = File(File(context.filesDir, saveDirs), UUID.nameUUIDFromBytes(url.substringBefore("?").toByteArray()).toString())
        thread(isDaemon = true, name = "m3u8 $url") {
            try {
                load(url, dir, task)
            } catch (e: Exception) {
                synchronized(this) { tasks.remove(url) }
                call(url) { it.onDownLoadError(url, url, false) }
            }
        }
    }

    /** True when the task is paused: it ends and reports the pause. */
    private fun stopped(url: String, task: Task): Boolean {
        synchronized(this) {
            if (!task.paused) return false
            tasks.remove(url)
        }
        call(url) { it.onPauseDownLoad(url, url) }
        return true
    }

    private fun load(url: String, dir: File, task: Task) {
        call(url) { it.onStartLoad(url, url) }
        val lines = URL(url).readText().lines()
        val segments = lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { URL(URL(url), it.trim()) }
        val playlist = File(dir, "index.m3u8")
        val initial = !playlist.exists()
        dir.mkdirs()
        var n = 0
        playlist.writeText(lines.joinToString("\n") { if (it.isNotBlank() && !it.startsWith("#")) "${n++}.ts" else it })
        call(url) { it.onM3u8SaveFile(url, url, playlist.path, initial) }
        val duration = lines.filter { it.startsWith("#EXTINF:") }.sumOf { it.substring(8).substringBefore(",").toDouble() }
        call(url) { it.onDuration(url, url, duration) }
        call(url) { it.onLoadTsDuration(url, url, segments.size) }
        for ((i, segment) in segments.withIndex()) {
            if (stopped(url, task)) return
            val file = File(dir, "$i.ts")
            if (file.exists()) continue
            val part = File(dir, "$i.part")
            segment.openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
            val size = dir.listFiles()!!.filter { it.name.endsWith(".ts") }.sumOf { it.length() }.toDouble()
            call(url) { it.onTSSaveFile(url, segment.toString(), file.path) }
            call(url) { it.onLoadTsProgress(url, segment.toString(), i + 1, size) }
            call(url) { it.onLoadProgress(url, segment.toString(), (i + 1) * 100.0 / segments.size, size) }
        }
        synchronized(this) { tasks.remove(url) }
        call(url) { it.onDownLoadFinish(url, url, true) }
    }

    /** Runs a callback of [url]'s current listener on the main thread and waits for it. */
    private fun call(url: String, event: (OnDownLoadTaskCallBack) -> Unit) {
        val job = FutureTask { callBacks[url]?.let(event) }
        if (Looper.myLooper() == Looper.getMainLooper()) job.run() else main.post(job)
        job.get()
    }

    companion object {
        private val instance = M3u8DownLoadManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
