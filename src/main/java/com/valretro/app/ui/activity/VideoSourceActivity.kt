/*
 * Lets the user pick a video source from a list and returns the choice to the caller as an
 * activity result. The caller passes the list in the "sourceBean" extra and the current selection
 * in "index". initView turns the list's names into radio buttons. Once one is checked, it finishes
 * with RESULT_OK and the picked position. Tapping either background layout closes the screen
 * without a result.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.valretro.app.R
import com.valretro.app.bean.VideoBean
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ViewUtils
import me.jessyan.autosize.internal.CancelAdapt

class VideoSourceActivity : BaseActivity(), CancelAdapt {

    private var TAG = VideoSourceActivity::class.java.simpleName

    var mSourceList = mutableListOf<VideoBean.SourceList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_source_layout)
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
        // This relies on the caller always supplying "sourceBean"; a missing extra makes the cast
        // fail and the screen crash.
        mSourceList = intent.getSerializableExtra("sourceBean") as MutableList<VideoBean.SourceList>
        var strList = ArrayList<String>()
        for (data in mSourceList!!) {
            strList.add(data.name)
        }
        ViewUtils.addVideoSourceButton(rg_view, strList, index)


        rg_view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (group!!.getChildAt(checkedId) != null) {
                    val rb = group.getChildAt(checkedId)
                    // The returned position is parsed from the button's tag as an Int, not taken
                    // from the button's place in the group.
                    val position = rb.tag.toString().toInt()
                    val intent = Intent()
                    intent.putExtra("index", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish()
                }

            }
        })
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.root_layout,R.id.root_layout2 -> {
                finish()
            }
        }
    }

    override fun getStateView(): View? {
        return null
    }

}
