/*
 * Returns the same builder for chaining; a null file adds nothing, and every file is labelled
 * image/png whatever its real format.
 */
package com.valretro.app.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object JsonUtil {
    /** 图片作为表单字段 file 上传 */
    fun addImageFile(file: File?, builder: MultipartBody.Builder): MultipartBody.Builder {
        if (file != null) builder.addFormDataPart("file", file.name, file.asRequestBody("image/png".toMediaType()))
        return builder
    }
}
