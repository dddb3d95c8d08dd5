/*
 * Lets RadioGroup buttons wrap by measuring each child and then using FlowTagLiveList.flow for the
 * height in onMeasure and for placement in onLayout.
 */
package com.valretro.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup

/**
 * RadioGroup whose buttons wrap to new lines
 */
class FlowRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) {
            // RadioGroup's layout params extend MarginLayoutParams, so this call and the cast
            // inside flow both hold.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, View.resolveSize(FlowTagLiveList.flow(this, width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        FlowTagLiveList.flow(this, r - l, true)
    }
}
