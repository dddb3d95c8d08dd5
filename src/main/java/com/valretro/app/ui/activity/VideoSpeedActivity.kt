/*
 * Offers five playback speeds as radio buttons and hands the chosen one back to the caller. On
 * start, the button at the passed-in "index" is checked. The first change after that returns both
 * the speed and its index with RESULT_OK, then finishes. Background taps close the screen without
 * a result.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.StatusBarUtil
import me.jessyan.autosize.internal.CancelAdapt

class VideoSpeedActivity : BaseActivity(), CancelAdapt {

    private var TAG = VideoSourceActivity::class.java.simpleName



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_speed_layout)
        StatusBarUtil.setFullScreen(this, 1)
        initView()
    }

    private fun initView() {

        val root_layout = findViewById<View>(R.id.root_layout)
        root_layout.setOnClickListener(MyClick())

        val root_layout2 = findViewById<View>(R.id.root_layout2)
        root_layout2.setOnClickListener(MyClick())

        val rg_view = findViewById<RadioGroup>(R.id.rg_view)

        val index = intent.getIntExtra("index", 0)
        // The initial check happens before the listener is attached, so presetting the button
        // neither returns a result nor closes the screen. index must be a valid child position, or
        // getChildAt returns null.
        rg_view.check(rg_view.getChildAt(index).id)

        rg_view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                var speed = 0f
                var index = 0
                // Maps each button id to a speed and its index; for example, rb_3 gives speed 1.25
                // and index 2. An id not listed here keeps speed 0 and index 0.
                when(checkedId)
                {
                    R.id.rb_1 ->
                    {
                        speed = 0.75f
                        index = 0
                    }
                    R.id.rb_2 ->
                    {
                        speed = 1.0f
                        index = 1
                    }
                    R.id.rb_3 ->
                    {
                        speed = 1.25f
                        index = 2
                    }
                    R.id.rb_4 ->
                    {
                        speed = 1.50f
                        index = 3
                    }
                    R.id.rb_5 ->
                    {
                        speed = 2.0f
                        index = 4
                    }
                }
                val intent = Intent()
                intent.putExtra("speed", speed);
                intent.putExtra("index", index);
                setResult(Activity.RESULT_OK, intent);
                finish()
            }
        })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.root_layout, R.id.root_layout2 -> {
                finish()
            }
        }
    }

    override fun getStateView(): View? {
        return null
    }

}
