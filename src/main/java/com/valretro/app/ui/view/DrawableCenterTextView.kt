/*
 * Shifts the canvas so the left drawable and the text sit centred as one block; without a left
 * drawable it draws normally.
 */
package com.valretro.app.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView drawing its left drawable and its text together in the centre
 */
class DrawableCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            val content = paint.measureText(text.toString()) + compoundDrawablePadding + left.intrinsicWidth
            // e.g. width 300, no padding, text 100, drawable padding 8, drawable 24: content 132,
            // shift (300 - 132) / 2 = 84.
            canvas.translate((width - paddingLeft - paddingRight - content) / 2, 0f)
        }
        super.onDraw(canvas)
    }
}
