/*
 * Center-crops an image, then rounds its corners by a radius given in dp and converted to pixels
 * once at construction. Equality, hash and disk cache key depend on the pixel radius alone, so
 * Glide treats two instances with the same radius as one transformation and reuses cached results.
 */
package com.valretro.app.other

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.valretro.app.utils.QUtils
import java.security.MessageDigest

/** 居中裁剪后圆角 */
class GlideRoundedCornersTransform(context: Context, radius: Float, type: CornerType) : CenterCrop() {
    enum class CornerType { ALL }

    private val radiusPx = QUtils.dip2px(context, radius)

    // Glide refuses a radius of 0: such a picture is only cropped
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        super.transform(pool, toTransform, outWidth, outHeight).let { if (radiusPx > 0) TransformationUtils.roundedCorners(pool, it, radiusPx) else it }

    override fun equals(other: Any?) = other is GlideRoundedCornersTransform && other.radiusPx == radiusPx

    override fun hashCode() = javaClass.name.hashCode() + radiusPx

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Any new setting that changes the output must also enter this key and equals, or stale
        // cached bitmaps would be served.
        messageDigest.update("${javaClass.name}$radiusPx".toByteArray())
    }
}
