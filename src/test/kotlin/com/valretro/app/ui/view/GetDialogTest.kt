/*
 * Opens each GetDialog popup on a bare AppCompatActivity, taps one button in the popup Robolectric
 * last recorded, and checks both that the popup closed and which values reached the shared
 * OnClick.
 */
package com.valretro.app.ui.view

import androidx.appcompat.app.AppCompatActivity
import com.valretro.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** GetDialog 的确认/取消: 回调拿到所选位置, 取消不触发操作 */
@RunWith(RobolectricTestRunner::class)
class GetDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val choices = mutableListOf<Int>()
    /**
     * Collects every callback value in order across one test, so each assertion checks the whole
     * history of calls so far.
     */
    private val onClick = GetDialog.OnClick { choices.add(it) }

    private fun clickInPop(id: Int) {
        // latestPopupWindow is only the most recently shown popup, so each tap must follow its own
        // GetDialog call.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        pop.contentView.findViewById<android.view.View>(id).performClick()
        assertFalse(pop.isShowing)
    }

    @Test
    fun commonConfirmPop() {
        GetDialog.commonConfirmPop(activity, "提示", "确认要消耗10金币购买吗？", onClick)
        clickInPop(R.id.dialogTitle_submit)
        GetDialog.commonConfirmPop(activity, "提示", "确认要消耗10金币购买吗？", onClick)
        clickInPop(R.id.dialogTitle_cancel)
        // Submit reports 1 and cancel reports 0, so in this popup cancel still calls back.
        assertEquals(listOf(1, 0), choices) // 0: 各页面直接 return
    }

    @Test
    fun textMenuPopupWindow() {
        GetDialog.textMenuPopupWindow(activity, listOf("删除", "取消"), onClick)
        clickInPop(R.id.dialogText_tv_2)
        // Tapping the second item calls back nothing, while the first item reports 1.
        assertEquals(listOf<Int>(), choices)
        GetDialog.textMenuPopupWindow(activity, listOf("删除", "取消"), onClick)
        clickInPop(R.id.dialogText_tv_1)
        assertEquals(listOf(1), choices)
    }

    @Test
    fun showMessageWindow() {
        GetDialog.showMessageWindow(activity, "未登录，前往登录", "前往", onClick)
        clickInPop(R.id.titleTwo_tv_t1)
        // titleTwo_tv_t1 closes the popup without a callback, while titleTwo_tv_t2 reports 1.
        assertEquals(listOf<Int>(), choices)
        GetDialog.showMessageWindow(activity, "未登录，前往登录", "前往", onClick)
        clickInPop(R.id.titleTwo_tv_t2)
        assertEquals(listOf(1), choices)
    }
}
