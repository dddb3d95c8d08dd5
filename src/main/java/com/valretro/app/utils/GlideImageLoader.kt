/*
 * Lets the image picker draw thumbnails with Glide: the file at path, resized to the given size
 * and center-cropped, with the load tied to the activity's lifecycle.
 */
package com.valretro.app.utils

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/** 图片选择器用 Glide 显示本地图片 */
class GlideImageLoader : ImageLoader {
    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        Glide.with(activity).load(File(path)).override(width, height).centerCrop().into(imageView)
    }
}
