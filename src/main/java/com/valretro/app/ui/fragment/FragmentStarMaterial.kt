/*
 * Asks getStarInfo for the star whose id the host activity holds and writes name, nationality,
 * star sign and birthplace as four lines into one TextView.
 */
package com.valretro.app.ui.fragment

import android.view.View
import android.widget.TextView
import com.valretro.app.R
import com.valretro.app.bean.StarBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.activity.StarDetailsActivity
import com.valretro.app.ui.base.BaseFragment

/**
 * 明星详情：资料
 */
class FragmentStarMaterial : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_star_material

    override fun initData() {
        // The cast requires the fragment to sit inside StarDetailsActivity; any other host throws
        // ClassCastException.
        val map = mutableMapOf<String, Any>("id" to (mActivity as StarDetailsActivity).sid)
        RClient.getImpl(mActivity, false).getStarInfo(map, object : ResponseCallBack<StarBean>() {
            override fun success(resultBean: StarBean?) {
                rootView.findViewById<TextView>(R.id.tv_material).text =
                    "姓名：${resultBean!!.name}\n国籍：${resultBean.nationality}\n星座：${resultBean.constellation}\n出生地：${resultBean.city}"
            }

            // On failure the text view keeps whatever the layout gave it.
            override fun fail(msg: String?) {}
        })
    }

    override fun click(v: View?, arg: Int) {}
}
