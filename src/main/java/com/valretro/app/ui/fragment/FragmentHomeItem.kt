/*
 * Shows one tab of the home screen: an image banner, a horizontal row of stars and a vertical list
 * of video modules. The content comes from network calls and depends on the "type" argument that
 * newInstance stores. initView reads that type and wires up the refresh layout and both lists.
 * initData then requests either the recommend index plus star data (type 0) or the list for
 * category cid = type. Each response goes through setShowData, which refills bannerList and
 * mModuleList in place; the click listeners read those same lists by position, so indexes stay
 * aligned with what the adapters show.
 */
package com.valretro.app.ui.fragment

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.btys.app.R
import com.to.aboomy.pager2banner.IndicatorView
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.HomeBean
import com.valretro.app.bean.StarListBean
import com.valretro.app.bean.VideoBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.activity.ClassificationAllActivity
import com.valretro.app.ui.activity.ClassificationSingleActivity
import com.valretro.app.ui.activity.StarBankActivity
import com.valretro.app.ui.activity.StarDetailsActivity
import com.valretro.app.ui.activity.VideoDetailsActivity
import com.valretro.app.ui.adapter.HomeModuleAdapter
import com.valretro.app.ui.adapter.HomeStarAdapter
import com.valretro.app.ui.adapter.ImageBannerAdapter
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.view.MyScrollView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import kotlinx.android.synthetic.main.item_menu_home.*
import kotlinx.android.synthetic.main.item_menu_home.view.*

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 首页
 */
class FragmentHomeItem : BaseFragment() {
    private var mStarAdapter: HomeStarAdapter? = null
    private var mModuleAdapter: HomeModuleAdapter? = null
    private var imageBannerAdapter: ImageBannerAdapter? = null
    private val bannerList: MutableList<VideoBean> = ArrayList()
    /**
     * Tab type taken from the arguments: 0 selects the recommend feed, and any positive value is
     * sent as the "cid" of the module request and also shifts the "more" navigation in
     * moduleItemClick.
     */
    var mType: Int = 0 //0 - 推荐
    /**
     * This list object is handed to HomeStarAdapter, so it is cleared and refilled in place rather
     * than replaced, followed by notifyDataSetChanged.
     */
    private var mStarList: MutableList<StarListBean.Module> = mutableListOf()
    /**
     * Shared with HomeModuleAdapter the same way; it holds resultBean.list minus its first entry,
     * so module position p matches resultBean.list[p + 1].
     */
    private var mModuleList: MutableList<HomeBean.ModuleView> = mutableListOf()
    private var indicatorView: IndicatorView? = null

    /**
     * banner声明点击事件
     */
    private val bannerClick: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                // Banner positions follow setShowData's order: ad banners first, then the first
                // list entry's videos. With 2 ads, position 2 is the first video.
                val bean = bannerList[position]
                // A vid of 0 marks the entry as a web link and not a video, so its share_url is
                // opened through a browser chooser. Ad entries built in setShowData set only the
                // picture and share_url.
                if (bean.vid == 0) {
                    val share_url = bean.share_url
                    val intent = Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    val contentUrl = Uri.parse(share_url);
                    intent.setData(contentUrl);
                    // resolveActivity returns null when no installed app handles the VIEW intent;
                    // in that case the user gets a toast instead of an empty chooser.
                    if (intent.resolveActivity(mActivity!!.packageManager) != null) {
                        val name: ComponentName = intent.resolveActivity(mActivity!!.packageManager);
                        Logger.i("h5Click", "suyan = " + name.getClassName());
                        startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    } else {
                        ToastUtils.showMessage(mActivity!!, "链接错误或无浏览器");
                    }
                } else {
                    startActivity(
                        Intent(activity, VideoDetailsActivity::class.java).putExtra(
                            "videoId",
                            bannerList[position].vid
                        )
                    )
                }
            }
        }

    /**
     * 明星item点击
     */
    private val starItemClick: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                // The star id is looked up from mStarList at the clicked position and passed as
                // "sid".
                val id1 = mStarList[position].id
                startActivity(Intent(mActivity!!, StarDetailsActivity::class.java).putExtra("sid", id1))
            }
        }

    /**
     * 首页模块视频点击
     */
    private val moduleItemClick: OnRecyclerViewIndexClick =
        object : OnRecyclerViewIndexClick {
            // index selects the kind of click: 1 means a video was tapped and position carries the
            // video id itself, while 2 is a "more" tap where position is the module's index in
            // mModuleList.
            override fun click(index: Int, position: Int) {
                var intent: Intent? = null
                if (index == 1) {
                    intent = Intent(activity, VideoDetailsActivity::class.java)
                    intent.putExtra("videoId", position)
                } else if (index == 2) { //更多
                    // Because && binds tighter than ||, this reads as (type 0 and position 0 or 1)
                    // or (type > 0 and position 0); those modules open the single-category screen
                    // with their query map and name.
                    if (mType == 0 && position < 2 || mType > 0 && position == 0) {
                        val query: Map<String, String> = mModuleList[position].query
                        intent = Intent(activity, ClassificationSingleActivity::class.java)
                        intent.putExtra("toMap", query as Serializable)
                        intent.putExtra("cName", mModuleList[position].name)
                    } else {
                        val query: Map<String, String> = mModuleList[position].query
                        intent = Intent(activity, ClassificationAllActivity::class.java)
                        intent.putExtra("toMap", query as Serializable)
                        // On the all-categories screen, "index" is a zero-based tab. With type 0
                        // it comes from the module's cid, so cid "3" gives 2. Otherwise it is
                        // mType - 1, so type 3 gives 2.
                        var index = 0
                        if (mType == 0) {
                            index = query.get("cid")!!.toInt() - 1
                        } else if (mType > 0) {
                            index = mType - 1
                        }
                        intent.putExtra("index",index)
                    }
                }
                startActivity(intent)
            }
        }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The "type" argument must be present, as newInstance provides; without arguments this
        // line throws.
        mType = arguments!!.getInt("type")
        if (mType == 0) {
            rootView.star_title.visibility = View.GONE
            rootView.star_recycler.visibility = View.GONE
            rootView.tv_more_star.visibility = View.GONE
        } else {
            rootView.star_title.visibility = View.GONE
            rootView.star_recycler.visibility = View.GONE
            rootView.tv_more_star.visibility = View.GONE
        }
        // Only pull-down refresh is used. The handler ends the refresh animation at once and then
        // calls initData again, so the spinner stops before the new data arrives.
        rootView.refresh_city.setEnableLoadMore(false)
        rootView.refresh_city.setOnRefreshListener {
            rootView.refresh_city.finishLoadMore()
            rootView.refresh_city.finishRefresh()
            initData()
        }
        rootView.tv_more_star.setOnClickListener(MyClick())

        // onScrollTop re-enables pull-to-refresh whenever the scroll view reaches the top.
        rootView.scroll_view.setOnScrollChangeListener(ScrollChangeListener())

        initRecyclerview()
    }

    /**
     * 初始化recycler view
     */
    private fun initRecyclerview() {
        //明星recycler view
        val starLayoutManager = LinearLayoutManager(mActivity)
        // The star row scrolls sideways, and the module list below uses a vertical manager with a
        // 10dp decoration.
        starLayoutManager.orientation = LinearLayoutManager.HORIZONTAL;
        //设置明星 layout manager
        rootView!!.star_recycler.layoutManager = starLayoutManager
        mStarAdapter = HomeStarAdapter(
            mActivity!!,
            mStarList,
            starItemClick
        )
        rootView!!.star_recycler.adapter = mStarAdapter

        //首页模块列表
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rootView!!.list_recycler.layoutManager = layoutManager

        mModuleAdapter = HomeModuleAdapter(
            mActivity!!,
            mModuleList,
            moduleItemClick
        )
        rootView!!.list_recycler.adapter = mModuleAdapter
        rootView!!.list_recycler.addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(mActivity!!, 10f),
                false
            )
        )
    }

    override fun initData() {
        super.initData()
        // Type 0 issues two independent requests, recommend data and star data, which may finish
        // in either order because each one updates only its own views.
        if (mType == 0) { //推荐
            getRecommendData()
            getStarData()
        } else {
            getModuleData()
        }
    }

    /**
     * 首页推荐数据请求
     */
    private fun getRecommendData() {
        val params = LinkedHashMap<String,Any>()
        RClient.getImpl(mActivity!!).getVodIndex(params,object : ResponseCallBack<HomeBean>(){
            override fun success(resultBean: HomeBean?) {
                setShowData(resultBean!!)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity!!,msg.toString())
            }

        })
    }

    /**
     * 首页模块页面数据请求
     */
    private fun getModuleData() {
        val params = LinkedHashMap<String,Any>()
        // The tab type is sent as the "cid" query value, so tab 3 requests category 3.
        params["cid"] = mType
        RClient.getImpl(mActivity!!).getVodLists(params,object : ResponseCallBack<HomeBean>(){
            override fun success(resultBean: HomeBean?) {
                setShowData(resultBean!!)
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity!!,msg.toString())
            }

        })
    }

    private fun setShowData(resultBean: HomeBean) {
        // The notice text is set even when the list is empty; everything below runs only when at
        // least one list entry came back.
        rootView!!.tv_roll_hint.text = resultBean?.notice
        if (resultBean!!.list.size > 0) {
            mModuleList!!.clear()
            bannerList!!.clear()
            // The module adapter's ad list is replaced with a new empty list, so that "heng" ads
            // from an earlier load are not added twice.
            mModuleAdapter!!.mAdList = ArrayList()

            for (ban in resultBean.ads!!.banner) {
                var vb = VideoBean()
                vb.picx = ban.pic
                vb.share_url = ban.url
                bannerList.add(vb)
            }
            // The banner is shown only when the first list entry has videos, although ad banners
            // are still added to bannerList in either case.
            if (resultBean.list[0].vod.size > 0) {
                rootView!!.fragmentCity_banner.visibility = View.VISIBLE
            } else {
                rootView!!.fragmentCity_banner.visibility = View.GONE
            }
            bannerList.addAll(resultBean.list[0].vod)
            setBanner()

            if (resultBean!!.ads.heng!!.size > 0) { // 首页模块广告
                for (ban in resultBean.ads.heng) {
                    var vb = VideoBean()
                    vb.pic = ban.pic
                    vb.share_url = ban.url
                    mModuleAdapter!!.mAdList += vb
                }
            }

            // The first list entry feeds the banner, so the modules start at entry 1. A response
            // with 4 entries produces 3 modules.
            mModuleList.addAll(resultBean.list.subList(1, resultBean.list.size))
            mModuleAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 首页明星库数据请求
     */
    private fun getStarData() {
        val params = LinkedHashMap<String,Any>()
        RClient.getImpl(mActivity!!).getStarIndex(params,object :ResponseCallBack<BaseBean<StarListBean>>(){
            override fun success(resultBean: BaseBean<StarListBean>?) {
                // Only the first element's star list is used. A failed request is ignored and the
                // current stars stay on screen.
                val hots = resultBean!!.list
                if (hots!!.size >0) {
                    mStarList.clear()
                    mStarList.addAll(resultBean.list!!.get(0).star)
                    mStarAdapter!!.notifyDataSetChanged()
                }
            }

            override fun fail(msg: String?) {}

        })
    }

    /**
     * 设置banner
     */
    private fun setBanner() {
        // The indicator and adapter are created once, on the first load. Later refreshes just pass
        // the refilled bannerList to setList.
        if (imageBannerAdapter == null) {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The indicator is pinned to the bottom-right corner of the banner, 3dp from the
            // bottom and 20dp from the right.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.bottomMargin = QUtils.dip2px(mActivity!!, 3f)
            params.rightMargin = QUtils.dip2px(mActivity!!, 20f)
            //设置banner指示器
            indicatorView = IndicatorView(activity)
                .setIndicatorColor(
                    ResourcesCompat.getColor(
                        mActivity!!.resources,
                        com.valretro.app.R.color.color_af,
                        null
                    )
                )
                .setIndicatorSelectorColor(
                    ResourcesCompat.getColor(
                        mActivity!!.resources,
                        com.valretro.app.R.color.white,
                        null
                    )
                )
                .setIndicatorStyle(2)
                .setIndicatorSelectedRatio(2f)
                .setIndicatorSpacing(3f)
                .setIndicatorRadius(3f)
                .setParams(params)
            //设置banner适配器
            imageBannerAdapter = ImageBannerAdapter(mActivity!!, bannerList, bannerClick)
            rootView!!.fragmentCity_banner.setIndicator(indicatorView)
            rootView!!.fragmentCity_banner.setAdapter(imageBannerAdapter)
        } else {
            imageBannerAdapter!!.setList(bannerList)
        }
        rootView!!.fragmentCity_banner.background = null
        rootView!!.fragmentCity_banner.setOuterPageChangeListener(PageChangeListener())
    }

    /**
     * Handles only the "more stars" button, which opens the star library screen; any other view id
     * is ignored.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.tv_more_star -> startActivity(Intent(mActivity!!, StarBankActivity::class.java))
        }
    }

    /**
     * 首页，上下拉监听
     */
    private inner class ScrollChangeListener : MyScrollView.OnScrollChangeListener {
        override fun onScrollChange(scrollY: Int) {

        }

        /**
         * Reaching the top turns pull-to-refresh back on; the other scroll callbacks do nothing.
         */
        override fun onScrollTop() {
            refresh_city.setEnableRefresh(true)
        }

        override fun onScrollBottom() {
        }

        override fun onIsScrollTop(IsScrollTop: Int) {
        }
    }

    /**
     * The layout returned here is the one the synthetic view references in this class resolve
     * against.
     */
    override fun getLayout(): Int {
        return com.valretro.app.R.layout.item_menu_home
    }

    override fun addHandler(): String {
        return "welfare"
    }

    /**
     * 监听广告条翻页的监听事件
     */
    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        /**
         * Page changes are observed but cause no action.
         */
        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    companion object {
        /**
         * Create tabs only through this factory: it places the type in the arguments Bundle that
         * initView requires.
         */
        fun newInstance(type: Int): FragmentHomeItem {
            val fragmentHomeItem = FragmentHomeItem()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragmentHomeItem.arguments = bundle
            return fragmentHomeItem
        }
    }
}
