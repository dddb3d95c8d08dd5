/*
 * Thickens a TextView's glyphs by stroking its own Paint, then invalidates it so it redraws.
 */
package com.valretro.app.utils

import android.graphics.Paint
import android.widget.TextView

object FontUtils {
    /** 描边加粗, strokeWidth 为 0 时恢复常规 */
    fun setTextBold(textView: TextView, strokeWidth: Float = 1f) {
        textView.paint.style = if (strokeWidth > 0) Paint.Style.FILL_AND_STROKE else Paint.Style.FILL
        textView.paint.strokeWidth = strokeWidth
        textView.invalidate()
    }
}
