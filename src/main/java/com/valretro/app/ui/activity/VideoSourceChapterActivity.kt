/*
 * Presents a video's episodes as a five-column grid and returns the tapped episode's position to
 * the caller. The caller passes the episodes in "chapterBean" and the current episode in "index".
 * Both go to the adapter along with a click callback, which sets RESULT_OK with the position and
 * finishes. Tapping either background layout closes the screen with no result.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.VideoChapterBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.ui.adapter.VideoEpisodeAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.StatusBarUtil
import me.jessyan.autosize.internal.CancelAdapt

class VideoSourceChapterActivity : BaseActivity(), CancelAdapt {

    private var TAG = VideoSourceActivity::class.java.simpleName
    private var mAdapter: VideoEpisodeAdapter? = null
    private var mListData = mutableListOf<VideoChapterBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_chapter_layout)
        StatusBarUtil.setFullScreen(this, 1)
        initView()
    }

    private fun initView() {

        val root_layout = findViewById<View>(R.id.root_layout)
        root_layout.setOnClickListener(MyClick())

        val root_layout2 = findViewById<View>(R.id.root_layout2)
        root_layout2.setOnClickListener(MyClick())

        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)

        // There are five items per row; for example, 12 episodes fill two full rows and put the
        // last two in a third.
        val mLayoutManager = GridLayoutManager(mActivity, 5)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerview.layoutManager = mLayoutManager
        QUtils.setTopMargin(recyclerview, 8F)
        QUtils.setBottomMargin(recyclerview, 8F)

        // The episodes are copied into the activity's own list, and the adapter is built on that
        // same list. A missing "chapterBean" extra makes the cast fail.
        mListData.addAll(intent.getSerializableExtra("chapterBean") as MutableList<VideoChapterBean>)
        val index = intent.getIntExtra("index", 0)
        mAdapter = VideoEpisodeAdapter(mActivity, mListData, index, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                val intent = Intent()
                intent.putExtra("index", position);
                setResult(Activity.RESULT_OK, intent);
                finish()
            }
        })
        recyclerview.adapter = mAdapter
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
