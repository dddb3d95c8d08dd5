/*
 * Runs the search screen, which shows the saved "video" search history and the hot-search tags as
 * tag lists, a three-column grid of recommended videos, and a text box that starts searches. Every
 * search, whether typed or picked from a tag, goes through searchMethod, which opens
 * SearchResultActivity for a result. When that activity returns, onActivityResult reloads the
 * history from SqlDataUtils and rebuilds the history tags with updateSearchData. The state flag is
 * shared between these two methods and blocks a second launch until the result comes back.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.FlowTag
import com.valretro.app.bean.SearchBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.adapter.HomeModuleItemAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.utils.Logger
import com.valretro.app.utils.PhoneKeyUtil
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SqlDataUtils
import com.valretro.app.utils.StatusBarUtil
import com.valretro.app.utils.ToastUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * Also listens for global layout passes on the root layout, but only while the activity is
 * resumed.
 */
class SearchActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * History strings read from SqlDataUtils for the "video" type; reassigned after each returned
     * search and emptied by the clear button.
     */
    private lateinit var mList: MutableList<String>
    /**
     * True while no search is open; searchMethod sets it false and onActivityResult sets it true
     * again.
     */
    private var state = true
    /**
     * Tags built from mList; updateSearchData appends to it, so callers must start from an empty
     * list.
     */
    private lateinit var mSearchData: MutableList<FlowTag>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        mList = SqlDataUtils.selectRecordByType("video")
        StatusBarUtil.setStatusTextColor(true, this)
        val layout = findViewById<ConstraintLayout>(R.id.search_layout_et)
        layout.background = QUtils.getGradientDrawable(this, 15, R.color.color_f567)
        findViewById<TextView>(R.id.search_tv_cancel).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.search_tv_clear).setOnClickListener(MyClick())
        StatusBarUtil.statusBarLightMode(mActivity)
        mSearchData = ArrayList()
        updateSearchData()

        val manager = GridLayoutManager(mActivity, 3)
        manager.orientation = GridLayoutManager.VERTICAL
        val hotBookRecycler = findViewById<RecyclerView>(R.id.hot_book_recycler)
        hotBookRecycler.layoutManager = manager
        // The adapter must exist before initBookData runs, because the request callback calls it
        // with !!.
        mHotBookAdapter = HomeModuleItemAdapter(mActivity, mHotBookData, hotBookClick)
        findViewById<RecyclerView>(R.id.hot_book_recycler).adapter = mHotBookAdapter
        QUtils.setBottomMargin(findViewById<RecyclerView>(R.id.hot_book_recycler), 10f)
        findViewById<FlowTagLiveList>(R.id.tv_flow).setOnItemClickListener(object : FlowTagLiveList.onItemClickListener {
            override fun onClick(view: View?, tag: FlowTag?) {
                searchMethod(tag!!.title)
            }
        })
        findViewById<FlowTagLiveList>(R.id.tv_flow_hot).setOnItemClickListener(object : FlowTagLiveList.onItemClickListener {
            override fun onClick(view: View?, tag: FlowTag?) {
                searchMethod(tag!!.title)
            }
        })
        findViewById<EditText>(R.id.search_et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Typed searches fire on the keyboard search action, or on an unspecified action
                // that carries a key event, such as a hardware Enter; other actions are returned
                // as unhandled.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchMethod()
                        return true
                    }
                }
                return false
            }
        })
        initBookData()
    }

    /**
     * Branches on the tapped view's id: cancel closes the screen, and clear wipes the history.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.search_tv_cancel -> {
                finish()
            }
            R.id.search_tv_clear -> {
                // Clearing only runs when history exists, so a second tap on an empty history does
                // nothing. It deletes the stored "video" records and empties both the in-memory
                // list and the history tag view.
                if (mList.size > 0) {
                    SqlDataUtils.deleteRecordByType("video")
                    mList.clear()
                    findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.GONE
                    findViewById<FlowTagLiveList>(R.id.tv_flow).mDataList.clear()
                    findViewById<FlowTagLiveList>(R.id.tv_flow).removeAllViews()
                    mSearchData.clear()
                    ToastUtils.showMessage(mActivity, "清空历史记录！")
                    findViewById<TextView>(R.id.search_tv_history).visibility = View.GONE
                    findViewById<ImageView>(R.id.search_tv_clear).visibility = View.GONE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the listener is only registered while the screen
        // is in the foreground.
        findViewById<ConstraintLayout>(R.id.root_layout).viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<ConstraintLayout>(R.id.root_layout).viewTreeObserver.removeGlobalOnLayoutListener(this)
    }

    /**
     * Runs on every layout pass and only logs whether the navigation bar is currently shown.
     */
    override fun onGlobalLayout() {
        if (PhoneKeyUtil.isNavigationBarShow(this)) {
            Logger.i("mainActivity", "我显示了")
        } else {
            Logger.i("mainActivity", "我隐藏了")
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.search_top_view)
    }

    private var mHotBookData: MutableList<VideoBean> = ArrayList()
    private var mHotBookAdapter: HomeModuleItemAdapter? = null
    /**
     * Opens the detail screen for the tapped grid cell, passing that item's vid from mHotBookData
     * under "videoId".
     */
    var hotBookClick = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            val intent = Intent(mActivity, VideoDetailsActivity::class.java)
            intent.putExtra("videoId", mHotBookData[position].vid)
            startActivity(intent)
        }
    }

    /**
     * 请求热搜标签和推荐视频
     */
    private fun initBookData() {
        val map: MutableMap<String, Any> = HashMap()
        // The request map is sent empty.
        RClient.getImpl(mActivity, false).getVodSearch(
            map, object : ResponseCallBack<SearchBean?>() {
                override fun success(resultBean: SearchBean?) {
                    // Each hot entry becomes a FlowTag whose id is its index. For example, three
                    // hot names get the ids 0, 1 and 2.
                    val list: MutableList<FlowTag> = ArrayList()
                    val listB = resultBean!!.hot
                    val len = listB.size
                    for (i in 0 until len) {
                        list.add(FlowTag(i, listB[i].name))
                    }
                    findViewById<FlowTagLiveList>(R.id.tv_flow_hot).setData(list, 0)
                    if (resultBean.love.size > 0) {
                        // Each recommended item is copied field by field into a VideoBean and
                        // appended to mHotBookData, which the adapter was given in onCreate.
                        for (parameter in resultBean.love) {
                            val vb = VideoBean()
                            vb.vid = parameter.id
                            vb.name = parameter.name
                            vb.pic = parameter.pic
                            vb.state = parameter.state
                            vb.pay = parameter.pay
                            mHotBookData.add(vb)
                        }
                    }
                    // Refreshes the grid even when the love list was empty.
                    mHotBookAdapter!!.notifyDataSetChanged()
                }

                override fun fail(msg: String?) {}
            })
    }


     /**
      * Starts a search. An empty tag means the text box is read instead, and if that is also empty
      * the result screen is opened without a "key" extra. Calls made while a search is already
      * open return at once, so double taps cannot launch two result screens.
      */
     fun searchMethod(tag: String ="") {
        if(!state){
            return
        }
        val records = mList + "*****" + mSearchData
        System.out.println(records)
        state = false
        var search = tag
        if (search == "") {
            search = findViewById<EditText>(R.id.search_et).text.toString()
        }
        val intent = Intent(mActivity, SearchResultActivity::class.java)
        if (search != "") {
            intent.putExtra("key", search)
        }
        // Request code 123 is not checked in onActivityResult. Any returned result re-enables
        // searching.
        startActivityForResult(intent, 123)
    }

    /**
     * History may have changed during the search, so it is reloaded from storage. mSearchData is
     * cleared first because updateSearchData appends: two stored records would otherwise show as
     * four tags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mSearchData.clear()
        findViewById<FlowTagLiveList>(R.id.tv_flow).mDataList.clear()
        findViewById<FlowTagLiveList>(R.id.tv_flow).removeAllViews()
        mList = SqlDataUtils.selectRecordByType("video")
        updateSearchData()
        state = true
    }

    /**
     * Turns mList into FlowTags with index ids, then toggles the history views. With no records,
     * the history tags, the title and the clear button are hidden. With one or more, they are
     * shown and the no-data image is hidden.
     */
    fun updateSearchData() {
        for (i in mList.indices) {
            mSearchData.add(FlowTag(i, mList[i]))
        }
        if (mSearchData.size > 0) {
            findViewById<ImageView>(R.id.iv_no_data).visibility = View.GONE
            findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.search_tv_history).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.search_tv_clear).visibility = View.VISIBLE
        } else {
            findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.GONE
            findViewById<TextView>(R.id.search_tv_history).visibility = View.GONE
            findViewById<ImageView>(R.id.search_tv_clear).visibility = View.GONE
        }
        findViewById<FlowTagLiveList>(R.id.tv_flow).setData(mSearchData, 0)
    }
}
