/*
 * Shows the current user's ticket count on a screen, with the back button closing it; clicks are
 * handled in click.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils

class MineMonthlyActivity : BaseActivity() {

    override fun getStateView(): View? {
        // The lookup only succeeds after setContentView in onCreate has run; before that it
        // returns null.
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_monthly_layout)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_vote_record).setOnClickListener(MyClick())
        // The count is read once when the screen is created and is not refreshed afterwards.
        findViewById<TextView>(R.id.monthly_num).text = QUtils.getUser().ticket.toString()
    }

    override fun click(v: View?, arg: Int) {
        // A null view here throws rather than being ignored.
        when(v!!.id){
            R.id.iv_back->{
                finish()
            }
        }
    }
}
