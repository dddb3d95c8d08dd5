/*
 * Loads the image from the launching intent's data Uri and shows it. On confirm it crops the
 * largest centered square and writes it as PNG to a file from QUtils.getRandomFile. The result
 * data is that file's Uri. If the image cannot be opened or decoded, the screen finishes at once
 * without setting a result.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import java.io.FileOutputStream

/**
 * 头像裁剪: 取图片中间的正方形, 保存后以 data 返回其 Uri
 */
class ClipImageActivity : BaseActivity() {
    private var bitmap: Bitmap? = null

    override fun getStateView(): View = findViewById(R.id.top_view_state)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip_image)
        findViewById<TextView>(R.id.top_title).text = "裁剪头像"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(MyClick())
        bitmap = intent.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        if (bitmap == null) finish() else findViewById<ImageView>(R.id.clip_iv_image).setImageBitmap(bitmap)
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.tv_confirm -> {
                // Non-null here because onCreate finishes whenever decoding fails.
                val b = bitmap!!
                val side = minOf(b.width, b.height)
                // Centers the square: a 1080x1920 image gives side 1080 and offsets (0, 420).
                val clip = Bitmap.createBitmap(b, (b.width - side) / 2, (b.height - side) / 2, side, side)
                val file = QUtils.getRandomFile()
                // PNG is lossless, so the quality value 100 has no effect. Encoding and writing
                // happen on the main thread.
                FileOutputStream(file).use { clip.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The Uri uses the file scheme. The caller reads it from the result Intent's data.
                setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
                finish()
            }
        }
    }
}
