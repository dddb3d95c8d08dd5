/*
 * Fills RadioGroups with text-only radio buttons made in one private helper, which the public
 * methods wrap for different input types; existing children are kept and new buttons are appended.
 * setImageBgVague relies on Glide decoding a very small image that the ImageView then scales up.
 */
package com.valretro.app.utils

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.valretro.app.bean.TypeBean

object ViewUtils {
    /** 缩小后拉伸显示, 得到模糊背景 */
    fun setImageBgVague(imageView: ImageView, url: String?) {
        // override(24) asks Glide for a 24 by 24 pixel target.
        Glide.with(imageView).load(url).override(24).into(imageView)
    }

    fun addStarButton(radioGroup: RadioGroup, titles: MutableList<String>) = addButtons(radioGroup, titles)

    fun addVideoSource(radioGroup: RadioGroup, names: List<String>?) = addButtons(radioGroup, names ?: emptyList())

    fun addVideoSourceButton(radioGroup: RadioGroup, names: ArrayList<String>, index: Int) {
        addButtons(radioGroup, names)
        // An index beyond the children is ignored and nothing gets checked.
        radioGroup.getChildAt(index)?.let { radioGroup.check(it.id) }
    }

    fun addHomeMenu(radioGroup: RadioGroup, list: MutableList<TypeBean>) = addButtons(radioGroup, list.map { it.name })

    /** 按钮的 id 与 tag 都是下标 (页面用 getChildAt(checkedId) 与 tag 取位置) */
    private fun addButtons(radioGroup: RadioGroup, titles: List<String>) {
        val padding = QUtils.dip2px(radioGroup.context, 10f)
        // The first matching state wins: checked text is 0xFF333333, every other state 0xFF999999.
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(0xFF333333.toInt(), 0xFF999999.toInt())
        )
        for ((i, title) in titles.withIndex()) {
            val button = RadioButton(radioGroup.context)
            button.id = i
            button.tag = i
            button.text = title
            // With no button drawable or background, only the text color shows which button is
            // checked.
            button.buttonDrawable = null
            button.background = null
            button.setTextColor(colors)
            // Vertical padding is half the side padding: at density 2.75, 28 px on the sides and
            // 14 px above and below.
            button.setPadding(padding, padding / 2, padding, padding / 2)
            radioGroup.addView(button, RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
