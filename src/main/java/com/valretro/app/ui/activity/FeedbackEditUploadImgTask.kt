/*
 * Uploads the image file held by the feedback edit screen as a multipart form and records the path
 * that the server returns. Every entry of RequestBean's map becomes a text form field,
 * JsonUtil.addImageFile attaches activity.outFile, and the request runs synchronously on whatever
 * thread runs this task. When the reply's code is 1, its data is decrypted and parsed, pic_path is
 * appended to activity.mImsUrl, and a FeedbackEditUploadImgDone is posted to the UI thread to log
 * the result.
 */
package com.valretro.app.ui.activity

import com.valretro.app.net.RequestBean
import com.valretro.app.net.ThreeDESUtil
import com.valretro.app.utils.JsonUtil
import com.valretro.app.utils.Logger
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 上传图片任务
 */
class FeedbackEditUploadImgTask(private val activity: FeedbackEditActivity, private val imgIndex: Int) :
    Runnable {
    override fun run() {
        val httpClient = OkHttpClient()
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)
        val map: Map<String, Any> = RequestBean().map
        for ((key, value) in map) {
            body.addFormDataPart(key, value.toString())
        }

        val bodyBuild = JsonUtil.addImageFile(activity.outFile, body).build()
        val request: Request = Request.Builder()
            .url(System.getProperty("app.upload.url", "http://api.example/index.php/apiv1//") + "feedback/uppic")
            .post(bodyBuild).build()
        // execute() blocks until the reply arrives, so this task has to run off the main thread.
        val responseBody = httpClient.newCall(request).execute().body
        val text = responseBody!!.string()
        val json = JSONObject(text)
        // The comparison only matches when the JSON holds the number 1. A string "1" or any other
        // code skips the whole branch, so nothing is stored or logged.
        if (json["code"] == 1) {
            val outText: String = ThreeDESUtil.decryptDESCBC(json["data"].toString())
            Logger.i("UserInfoActivity", "上传结果$outText")
            val data = JSONObject(outText)
            activity.mImsUrl.add(data["pic_path"].toString())
            activity.runOnUiThread(FeedbackEditUploadImgDone(this))
        }
    }

    /** 上传完成 */
    class FeedbackEditUploadImgDone(private val task: FeedbackEditUploadImgTask) : Runnable {
        /**
         * last() is read later on the UI thread, so it shows the newest path in mImsUrl at that
         * moment.
         */
        override fun run() = Logger.i("UpLoadImg", "上传成功 ${task.imgIndex} : ${task.activity.mImsUrl.last()}")
    }
}
