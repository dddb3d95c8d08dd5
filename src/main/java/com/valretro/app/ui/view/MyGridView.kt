package com.valretro.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that shows all its rows (for use inside a ScrollView)
 */
class MyGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
