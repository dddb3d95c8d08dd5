/*
 * Shows a five-column grid of video chapters passed in by the caller and returns the tapped
 * chapter's position as the activity result. onCreate inflates the layout, then initView builds
 * the grid and an adapter over mListData, then getParameter fills that list from the intent extras
 * and refreshes the adapter. initView must run first, because getParameter dereferences mAdapter
 * with !!.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.ui.adapter.VideoChapterAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

class VideoChapterActivity : BaseActivity() {

    var mAdapter: VideoChapterAdapter? = null
    /**
     * The adapter is built over this same list object, so the addAll in getParameter reaches it
     * without being handed a new list.
     */
    var mListData = mutableListOf<VideoChapterBean>()



    var itemOnClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {

            // A chapter with pay other than 0 is blocked unless the user's vip equals 1; in that
            // case a toast appears and the screen stays open.
            if (mListData.get(position).pay!=0&&QUtils.getUser().vip!=1){
                ToastUtils.showMessage(mActivity, "本集为VIP观看")
                return
            }else{
                var intent =Intent()
                // The caller reads the tapped position from the "index" extra when the result is
                // RESULT_OK.
                intent.putExtra("index", position)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }


        }
    }

    override fun getStateView(): View? {
        return null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_chaper)

        initView()
        getParameter()
    }

    private fun getParameter() {
        // The caller must supply the chapter list under "chapterBean".
        mListData.addAll(intent.getSerializableExtra("chapterBean") as MutableList<VideoChapterBean>)
        var mIndex=intent.getIntExtra("index",0)
        var stateStr=intent.getStringExtra("state")
        // The "index" extra, defaulting to 0, tells the adapter which chapter is current.
        mAdapter!!.setMIndex(mIndex)

        findViewById<TextView>(R.id.tv_chapter_num).setText(stateStr.toString())

        if (mListData.size > 0) {
            mAdapter!!.notifyDataSetChanged()
        }

    }

    private fun initView() {
        findViewById<View>(R.id.top_view).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_close).setOnClickListener(MyClick())

        val gridLayoutManager = GridLayoutManager(mActivity, 5)
        gridLayoutManager.orientation = RecyclerView.VERTICAL

        findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(gridLayoutManager)

        mAdapter = VideoChapterAdapter(mActivity,mListData, itemOnClick)
        findViewById<RecyclerView>(R.id.recyclerview).setAdapter(mAdapter)
        QUtils.setTopMargin(findViewById<RecyclerView>(R.id.recyclerview))


    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            // Tapping the top area or the close view finishes the screen without setting a result.
            R.id.top_view,
            R.id.tv_close -> {
                finish()
            }
        }
    }
}
