/*
 * Lays the text out with a StaticLayout at the content width and, if it runs past maxLines, keeps
 * the lines before the last one and squeezes the rest into one ellipsized line.
 */
package com.valretro.app.ui.view

import android.content.Context
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text shortened with "…" to its max lines, the last line leaving emptyWidth free (for the expand arrow)
 */
class AutoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var autoText = ""
    private var emptyWidth = 0

    fun setAutoText(text: String?) {
        autoText = text ?: ""
        fit()
    }

    fun setEmptyWidth(width: Int) {
        emptyWidth = width
        fit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Refitting is posted so the text is set after the current layout pass, and only when the
        // width changed.
        if (w != oldw) post { fit() }
    }

    private fun fit() {
        val width = width - paddingLeft - paddingRight
        // Before the first layout the width is 0, so text set early waits for onSizeChanged to fit
        // it.
        if (width <= 0 || autoText.isEmpty()) return
        val layout = StaticLayout.Builder.obtain(autoText, 0, autoText.length, paint, width).build()
        if (layout.lineCount <= maxLines) {
            text = autoText
            return
        }
        val start = layout.getLineStart(maxLines - 1)
        val last = TextUtils.ellipsize(
            autoText.substring(start).replace('\n', ' '), paint,
            (width - emptyWidth).toFloat(), TextUtils.TruncateAt.END
        )
        text = autoText.substring(0, start) + last
    }
}
