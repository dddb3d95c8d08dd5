/*
 * Holds app-wide mutable state in companion fields, which Java reads as static fields through
 * @JvmField and Kotlin also through the matching getters, alongside stateless view, image and
 * device helpers. user starts as an empty User and is replaced through setUser or by
 * CatchUtils.login. The only state a helper keeps is lastClickTime, used by isFastClick.
 */
package com.valretro.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.RelativeSizeSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.valretro.app.BuildConfig
import com.valretro.app.bean.InitBean
import com.valretro.app.bean.User
import java.io.File
import java.net.NetworkInterface

class QUtils {
    companion object {
        /** 当前用户 */
        @JvmField
        var user: User = User()

        @JvmField
        var initBean: InitBean? = null

        /** 页面 Handler, key 见 BaseActivity.addHandler */
        @JvmField
        val handlers: MutableMap<String, Handler> = HashMap()

        @JvmField
        var app_state: Boolean = true

        @JvmField
        var verName: String = BuildConfig.VERSION_NAME

        /** 播放地址白名单 (whiteList 接口) */
        @JvmField
        var whiteList: MutableList<String> = mutableListOf()

        /**
         * Shared by every isFastClick caller, so a tap on one screen counts against the next tap
         * anywhere.
         */
        private var lastClickTime = 0L

        fun getUser(): User = user

        fun setUser(u: User) {
            user = u
        }

        fun getInitBean(): InitBean? = initBean

        fun getHandlers(): MutableMap<String, Handler> = handlers

        fun getHostUrl(): List<String> = whiteList

        fun dip2px(context: Context, dp: Float): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()

        fun getGradientDrawable(context: Context, radius: Int, @ColorRes color: Int): Drawable =
            getGradientDrawable(context, radius, color, 0, color)

        fun getGradientDrawable(
            context: Context, radius: Int, @ColorRes color: Int, strokeWidth: Int, @ColorRes strokeColor: Int
        ): Drawable {
            val drawable = GradientDrawable()
            // radius is in dp here, unlike setButtonShape, which takes pixels and an already
            // resolved color int.
            drawable.cornerRadius = dip2px(context, radius.toFloat()).toFloat()
            drawable.setColor(context.getColor(color))
            if (strokeWidth > 0) drawable.setStroke(dip2px(context, strokeWidth.toFloat()), context.getColor(strokeColor))
            return drawable
        }

        fun setButtonShape(radius: Int, @ColorInt color: Int): Drawable {
            val drawable = GradientDrawable()
            drawable.cornerRadius = radius.toFloat()
            drawable.setColor(color)
            return drawable
        }

        fun loadImage(imageView: ImageView, url: String?, transform: Transformation<Bitmap>? = null) {
            val request = Glide.with(imageView).load(url)
            // transform returns the request, so each branch calls into exactly once.
            if (transform != null) request.transform(transform).into(imageView) else request.into(imageView)
        }

        fun setBottomMargin(recyclerView: RecyclerView, dp: Float = 10f) {
            (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = dip2px(recyclerView.context, dp)
            recyclerView.requestLayout()
        }

        fun setTopMargin(recyclerView: RecyclerView, dp: Float = 10f) {
            (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = dip2px(recyclerView.context, dp)
            recyclerView.requestLayout()
        }

        /** 两次点击间隔不少于 500ms 时返回 true */
        fun isFastClick(): Boolean {
            // Every call records its time, refused ones included: taps at 0, 400 and 800 ms give
            // true, false, false. The first call returns true because lastClickTime starts at 0.
            val now = System.currentTimeMillis()
            val allowed = now - lastClickTime >= 500
            lastClickTime = now
            return allowed
        }

        /** 长边缩到 1080 以内 */
        fun compressImage(bitmap: Bitmap): Bitmap {
            // Example: 4000 x 3000 gives scale 0.27, hence 1080 x 810; a 900 x 600 bitmap has
            // scale 1.2 and the same instance is returned.
            val scale = 1080f / maxOf(bitmap.width, bitmap.height)
            if (scale >= 1) return bitmap
            return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }

        /**
         * Creates an empty, uniquely named file in the JVM temp directory; nothing deletes it
         * automatically.
         */
        fun getRandomFile(): File = File.createTempFile("img_", ".png")

        /** 截取 rule 之前的部分 */
        fun cutOutStringByRule(str: String?, rule: String): String? = str?.substringBefore(rule)

        /**
         * width is the outer width; the compound paddings are taken off before laying the text out
         * with the view's paint, spacing and font padding.
         */
        fun getTextViewLines(textView: TextView, width: Int): Int {
            @Suppress("DEPRECATION")
            return StaticLayout(
                textView.text, textView.paint, width - textView.compoundPaddingLeft - textView.compoundPaddingRight,
                Layout.Alignment.ALIGN_NORMAL, textView.lineSpacingMultiplier, textView.lineSpacingExtra, textView.includeFontPadding
            ).lineCount
        }

        fun getMac(context: Context): String =
            NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { String.format("%02X", it) } ?: ""

        @SuppressLint("MissingPermission", "HardwareIds")
        fun getIMEI(context: Context): String = try {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: getMac(context)
        } catch (e: SecurityException) {
            getMac(context)
        }

        /** 更新安装包的保存路径 */
        fun getApkPath(context: Context): String? =
            context.getExternalFilesDir(null)?.let { File(it, "update.apk").path }

        fun setBackgroundAlpha(alpha: Float, activity: Activity) {
            val params = activity.window.attributes
            params.alpha = alpha
            // Assigning the attributes back is what makes the window apply the new alpha; 1 is
            // opaque and lower values fade the whole window.
            activity.window.attributes = params
        }

        /** 评分小数部分缩小显示 */
        fun setScoreSize(textView: TextView, score: String?) {
            val text = SpannableString(score ?: "")
            val dot = text.indexOf('.')
            // Everything from the first dot on is drawn at 70 %: "8.5" keeps "8" full size and
            // shrinks ".5"; with no dot the text is plain, and null shows as empty.
            if (dot >= 0) text.setSpan(RelativeSizeSpan(0.7f), dot, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = text
        }
    }
}
