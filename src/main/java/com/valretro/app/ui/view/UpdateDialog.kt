/*
 * The constructor fills and shows the popup at once; download runs the request on a worker thread
 * and hands the result back to the UI thread, where success rebinds the update button.
 */
package com.valretro.app.ui.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.btys.app.R
import com.valretro.app.bean.UpdateBean
import com.valretro.app.utils.QUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * 版本更新：下载安装包到 QUtils.getApkPath，完成后通知 main 安装（1012）；强制更新（force == 2）不能取消
 */
class UpdateDialog(
    private val activity: Activity,
    private val updateBean: UpdateBean,
    onDismiss: OnDismissListener
) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.dialog_update, null),
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val tvUpdate: TextView = contentView.findViewById(R.id.tv_update)

    init {
        val force = updateBean.force == 2
        // Empty or null content leaves the layout's own text.
        if (!updateBean.content.isNullOrEmpty())
            contentView.findViewById<TextView>(R.id.tv_update_content).text = updateBean.content
        val cancel = contentView.findViewById<View>(R.id.tv_cancel)
        cancel.visibility = if (force) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        tvUpdate.setOnClickListener { download() }
        // When forced the popup is not focusable, so the back key does not reach it to close it.
        isFocusable = !force
        setOnDismissListener(onDismiss)
        QUtils.setBackgroundAlpha(0.7f, activity)
        showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun download() {
        val path = QUtils.getApkPath(activity) ?: return
        // The button is disabled during the download so a second tap cannot start another one; a
        // null apk path returns before that and nothing happens.
        tvUpdate.isEnabled = false
        tvUpdate.text = "下载中…"
        Thread {
            val ok = try {
                // Success needs an HTTP 2xx and more than 0 bytes copied; a null body throws,
                // which the catch turns into false like any network or file error.
                OkHttpClient().newCall(Request.Builder().url(updateBean.url).build()).execute().use { response ->
                    response.isSuccessful && File(path).outputStream().use { response.body!!.byteStream().copyTo(it) } > 0
                }
            } catch (e: Exception) {
                false
            }
            activity.runOnUiThread {
                tvUpdate.isEnabled = true
                tvUpdate.text = if (ok) "立即安装" else "下载失败，点击重试"
                if (ok) {
                    // After success the button only resends 1012; after a failure it still calls
                    // download, so a tap retries. Nothing is sent if no handler is under "main".
                    tvUpdate.setOnClickListener { QUtils.handlers["main"]?.sendEmptyMessage(1012) }
                    QUtils.handlers["main"]?.sendEmptyMessage(1012)
                }
            }
        }.start()
    }
}
