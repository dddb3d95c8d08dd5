/*
 * Lists the sites a book can be read from and sends the one the user taps back to the calling
 * activity. The screen first shows the sources passed in the intent. It then asks the server for
 * the book's entry at each site type in the init bean's source list, merging each reply into the
 * list the adapter shows. Each request is sent only from the previous one's callback, so seekNum
 * walks sourceList in order, and the loader is hidden after the last reply or failure. initView
 * must run before initData, because initData uses the adapter and sourceList that initView sets
 * up.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.SourceBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.WebsiteListAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils

class WebsiteListActivity : BaseActivity() {
    private var mAdapter: WebsiteListAdapter? = null
    private var mBookId = 0
    var loadingAnimation: Animation? = null
    /**
     * Index into sourceList of the type being fetched; initData resets it to 0 and only getSource
     * advances it.
     */
    private var seekNum = 0
    var update_index = 0
    /**
     * Passed to the adapter in initView and only changed in place, each change followed by
     * notifyDataSetChanged.
     */
    var mListWebSite: MutableList<SourceBean> = ArrayList<SourceBean>()
    private var mBookName = ""
    private var mWebName = ""
    private var mType = ""
    private var TAG = "WebsiteListActivity"


    /**
     * Site types to query, taken from the init bean in initView; their order sets the order of the
     * requests.
     */
    var sourceList: List<SourceBean> = ArrayList<SourceBean>()

    /**
     * 点击选择来源，返回类型和名称
     */
    var onItemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        // Sends the tapped site's type and name back as the RESULT_OK extras "type" and "name",
        // then closes; an exception, such as an out-of-range position, is caught and only logged.
        override fun click(position: Int) {
            try {
                Logger.i("website_result", mListWebSite[position].toString())
                val intent = Intent()
                intent.putExtra("type", mListWebSite[position].type)
                intent.putExtra("name", mListWebSite[position].name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                Logger.i("websiteListActivity", "点击异常")
            }
        }
    }

    /**
     * No state view is supplied; loading and empty states come from iv_load and no_message in this
     * layout.
     */
    override fun getStateView(): View?
        = null

    /**
     * view 初始化
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.website_list_layout)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        initView()
        initData()
    }

    /**
     * no_message runs initData again to reload; place_view closes the screen.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.no_message -> initData()
            R.id.place_view -> this.finish()
        }
    }

    /**
     * 初始化
     */
    private fun initView() {
        // A missing string extra becomes the text "null" through toString, not an empty string.
        mBookName = intent.getStringExtra("bookName").toString()
        mBookId = intent.getIntExtra("bookId", 0)
        mWebName = intent.getStringExtra("web_name").toString()
        mType = intent.getStringExtra("web_type").toString()
        val layout = LinearLayoutManager(this)
        layout.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_layout).layoutManager = layout
        findViewById<RecyclerView>(R.id.recycler_layout).addItemDecoration(
            LinearLayoutDecoration(QUtils.dip2px(this, 5f), false)
        )
        mAdapter = WebsiteListAdapter(this, mListWebSite, onItemClick)
        mAdapter!!.setShowType(2)
        mAdapter!!.setShowUrl(mType, mBookName)
        findViewById<RecyclerView>(R.id.recycler_layout).adapter = mAdapter
        findViewById<View>(R.id.place_view).setOnClickListener(MyClick())
        findViewById<ConstraintLayout>(R.id.no_message).setOnClickListener(MyClick())
        loadingAnimation =
            AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation)
        findViewById<ImageView>(R.id.iv_load).startAnimation(loadingAnimation)
        //布局延伸到状态栏下，沉浸式显示
        val decorView = window.decorView
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = option
        // Throws if there is no init bean; the size of this list decides how many requests
        // getSourceData makes.
        sourceList = QUtils.getInitBean()!!.source

    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // The caller's sources are shown at once, before any request returns; the cast throws if
        // the "source" extra is absent.
        val list = intent.getSerializableExtra("source") as MutableList<SourceBean>
        if (list.size > 0) {
            mListWebSite.addAll(list)
            mAdapter!!.notifyDataSetChanged()
        }
        seekNum = 0
        // Starts the chain with the first type; with an empty sourceList no request is sent.
        if (sourceList.size>0) getSourceData(sourceList.get(0).type, 0)
    }

    /**
     * type: 网站编号
     * did: 小说id
     *
     */
    fun getSourceData(type: String, index: Int) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["did"] = mBookId
        map["type"] = type
        RClient.getImpl(mActivity)
            .bookSource(map, object : ResponseCallBack<SourceBean>() {
                override fun success(resultBean: SourceBean?) {
                    // A reply whose type is already listed replaces that row, so a source passed
                    // in the intent is refreshed rather than shown twice; a new type is appended
                    // at the end.
                    if (mListWebSite.size != 0) {
                        var isNew = true
                        for (index in mListWebSite.indices) {
                            if (mListWebSite[index].type == resultBean!!.type) {
                                mListWebSite[index] = resultBean
                                isNew = false
                                break
                            }
                        }
                        if (isNew) {
                            mListWebSite.add(resultBean!!)
                        }
                    } else {
                        mListWebSite.add(resultBean!!)
                    }
                    mAdapter!!.notifyDataSetChanged()
                    // Moves on whether or not the list changed; fail does the same, so one failing
                    // site does not stop the rest.
                    getSource(index)
                }

                override fun fail(msg: String?) {
                    Logger.i(TAG, msg.toString())
                    getSource(index)
                }
            })
    }

    /**
     * Example with three types: after reply 0, 3 > 1, so seekNum becomes 1 and type 1 is fetched;
     * after reply 1, 3 > 2 fetches type 2; after reply 2, 3 > 3 is false, so the loader stops and
     * no_message shows only if no site was found. The pre-increment keeps seekNum equal to the
     * index passed on.
     */
    fun getSource(index: Int) {
        if (sourceList.size > index + 1) {
            getSourceData(sourceList.get(++seekNum).type, seekNum)
        } else {
            findViewById<ImageView>(R.id.iv_load).clearAnimation()
            findViewById<ImageView>(R.id.iv_load).visibility = View.GONE
            findViewById<ConstraintLayout>(
                R.id.no_message
            ).visibility = if (mListWebSite.size == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * 结束页面时加入切换动画
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }


}
