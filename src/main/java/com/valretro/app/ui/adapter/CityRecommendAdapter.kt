/*
 * Renders a vertical list of book sections from a list of BookType, picking one of four row
 * layouts from each entry's tplid and filling each row with a nested grid of books or a tag flow.
 * A row's tplid is mapped to a view type constant in getItemViewType, onCreateViewHolder inflates
 * the layout and wraps it in the matching holder class, and onBindViewHolder branches on that
 * holder class to one of four binders. "More" taps and taps inside the child grids go to the
 * shared onRecyclerViewIndexTypeClick, while tag taps start ClassificationSingleActivity directly.
 * The adapter is also the native ad listener: only the row at adShowIndex loads an ad, and every
 * ad callback just logs.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.BookType
import com.valretro.app.bean.FlowTag
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick
import com.valretro.app.ui.activity.ClassificationSingleActivity
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.zj.zjsdk.ad.ZjAdError
import com.zj.zjsdk.ad.ZjBannerAd
import com.zj.zjsdk.ad.ZjBannerAdListener
import com.zj.zjsdk.ad.ZjNativeExpressAd
import com.zj.zjsdk.ad.ZjNativeExpressAdListener
import java.io.Serializable

/**
 * 栏目模板适配器
 */
class CityRecommendAdapter(
    private var context: Activity?,
    private var list: List<BookType>?,
    private var onRecyclerViewIndexTypeClick: OnRecyclerViewIndexTypeClick,
    private var hotType: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),ZjNativeExpressAdListener {
    //广告展示位置
    var adShowIndex = 0
    /**
     * Holds the most recently created native ad; each bind of the ad row replaces it with a new
     * instance.
     */
    private var objAd: ZjNativeExpressAd?=null
    private var objAd2: ZjBannerAd?=null
    private var isMore=true
    fun setMoreState(isMore:Boolean){
        this.isMore=isMore
    }
    //获取item布局样式
    override fun getItemViewType(position: Int): Int {
        return when (list!![position].tplid) {
            1 -> TYPE_RECOMMEND
            2 -> TYPE_TAG_LABEL
            3 -> TYPE_RECOMMEND
            4 -> TYPE_RECOMMEND
            5 -> TYPE_LINE_THREE
            else -> TYPE_BIG_IMG
        }
    }


    /**
     * Three of the four types inflate the same item_city_recommend layout and differ only in
     * holder class, which is what onBindViewHolder dispatches on. Only the tag type uses
     * item_city_label.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LINE_THREE -> {
                //三行列表
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                OtherViewHolder(view)
            }
            TYPE_RECOMMEND -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                RecommendViewHolder(view)
            }
            TYPE_TAG_LABEL->{
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_city_label, parent, false)
                LabelViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                BigImgViewHolder(view)
            }
        }
    }

    /**
     * The final cast holds because the else branch of onCreateViewHolder is the only one that
     * builds a BigImgViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecommendViewHolder) {
            dealRecommend(holder, position)
        }else if(holder is LabelViewHolder){
            labelLayout(holder,position)
        }else if(holder is OtherViewHolder){
            dealOther(holder, position)
        }else{
            bigImgLayout(holder as BigImgViewHolder,position)
        }
    }

    /**
     * 精选模块
     */
    private fun dealRecommend(holder: RecommendViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        //设置рv
        val manager = GridLayoutManager(context, 4)
        holder.rv.layoutManager = manager
        QUtils.setBottomMargin(holder.rv, 15f)
        holder.more.setOnClickListener {
            // Passes the section's row position with fixed arguments 0 and 1; the other grid
            // binders send the same call.
            onRecyclerViewIndexTypeClick.click(position, 0, 1)
        }
        //设置数据
        holder.rv.adapter =
            RecommendModuleOneAdapter(
                context!!,
                list!![position].books,
                position,
                onRecyclerViewIndexTypeClick
            )
        // Each time the ad row is bound again, for example after it scrolls back into view, a new
        // ad object is built with this adapter as listener and loadAd runs again into the row's
        // container.
        if(position==adShowIndex){
            objAd=ZjNativeExpressAd(context!!, "YOUR_NATIVE_EXPRESS_AD_ID", this, holder.adLayout)
            objAd!!.loadAd()
            holder.adLayout.visibility=View.VISIBLE
        }else{
            // Recycled holders can come from the ad row, so hiding the container here keeps an
            // earlier ad from showing on another section.
            holder.adLayout.visibility=View.GONE
        }
    }
    /**
     * 每行三个的列表模块
     */
    private fun dealOther(holder: OtherViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        //设置рv
        val manager = GridLayoutManager(context, 3)
        holder.rv.layoutManager = manager
        holder.more.setOnClickListener {
            onRecyclerViewIndexTypeClick.click(position, 0, 1)
        }
        QUtils.setBottomMargin(holder.rv, 15f)
        //设置数据
        holder.rv.adapter = RecommendModuleFourAdapter(
            context!!,
            list!![position].books,
            position,
            onRecyclerViewIndexTypeClick
        )
    }
    /**
     *
     * 标签模块
     */
    private fun labelLayout(holder: LabelViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        val searchTagList = ArrayList<FlowTag>()
        val bean = list!![position].books
        for (i in bean.indices) {
            searchTagList.add(FlowTag(i, bean[i].name))
        }
        holder.flowRg.removeAllViews()
        holder.flowRg.setData(searchTagList, R.layout.item_home_label)

        holder.flowRg.setOnItemClickListener(object :FlowTagLiveList.onItemClickListener{
            override fun onClick(view: View?, tag: FlowTag?) {
                // The tag title goes under "tags" in an insertion-ordered map that is passed as a
                // Serializable extra "toMap". It is also passed as "cName" before the activity
                // starts from the adapter's context.
                val it = Intent(context, ClassificationSingleActivity::class.java)
                val toMap: MutableMap<String, String> = LinkedHashMap()
                toMap["tags"] = tag!!.getTitle().toString()
                it.putExtra("toMap", toMap as Serializable)
                it.putExtra("cName", tag!!.getTitle())
                context!!.startActivity(it)
            }

        })
    }
    /**
     * 大图一行显示
     */
    private fun bigImgLayout(holder: CityRecommendAdapter.Companion.BigImgViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        //设置рv
        val manager = GridLayoutManager(context, 1)
        holder.rv.layoutManager = manager
        holder.more.setOnClickListener {
            //查看更多
            onRecyclerViewIndexTypeClick.click(position, 0, 1)
        }
        QUtils.setBottomMargin(holder.rv, 15f)
        holder.rv.adapter = RecommendModuleFiveAdapter(
            context!!,
            list!![position].books,
            position,
            onRecyclerViewIndexTypeClick
        )
    }

    /**
     * Returning 0 for a null list means no binder runs in that case, so their list!! calls only
     * meet a non-null list. The size is logged on every call.
     */
    override fun getItemCount(): Int {
        Logger.i("***", " --- 当前模板大小 " + list?.size)
        return if (list == null) {
            0
        } else list!!.size
    }



    /**
     * View type constants must stay distinct, since getItemViewType returns them and
     * onCreateViewHolder branches on them.
     */
    companion object {
        const val TYPE_RECOMMEND = 0//精选
        const val TYPE_LINE_THREE = 1//三行列表
        const val TYPE_BIG_IMG = 2//大图
        const val TYPE_TAG_LABEL=3//标签

        /**
         * View lookups run once per holder creation and are reused on every bind.
         */
        class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
            val rv: RecyclerView = itemView.findViewById(R.id.itemCityRecommend_rv)
            val more: TextView = itemView.findViewById(R.id.itemCityRecommend_tv_more)
            val adLayout:FrameLayout=itemView.findViewById(R.id.ad_layout)
        }
        class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
            val rv: RecyclerView = itemView.findViewById(R.id.itemCityRecommend_rv)
            val more: TextView = itemView.findViewById(R.id.itemCityRecommend_tv_more)
            val adLayout:FrameLayout=itemView.findViewById(R.id.ad_layout)
        }
        class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
            val flowRg: FlowTagLiveList = itemView.findViewById(com.btys.app.R.id.tv_flow)
            val more: TextView = itemView.findViewById(R.id.item_tv_change)
        }
        class BigImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.item_tv_name)
            val rv: RecyclerView = itemView.findViewById(R.id.itemCityRecommend_rv)
            val more: TextView = itemView.findViewById(R.id.itemCityRecommend_tv_more)
            val adLayout:FrameLayout=itemView.findViewById(R.id.ad_layout)
        }
    }

    /**
     * The native ad callbacks only log and change no state, so adLayout visibility is decided only
     * at bind time.
     */
    override fun onZjAdLoaded() {
        Logger.i("************  ","onZjAdLoaded  ")
    }

    override fun onZjAdShow() {
        Logger.i("************  ","onZjAdShow ")

    }

    override fun onZjAdClicked() {
        Logger.i("************  ","onZjAdClicked")

    }

    override fun onZjAdError(error: ZjAdError?) {
        Logger.i("************ ","onZjAdError  $error")

    }

    override fun onZjAdClosed() {
        Logger.i("************   ","onZjAdClosed")

    }
    /**
     * Banner ad listener whose callbacks only log. The "1" suffix keeps its messages apart from
     * the native ad callbacks above.
     */
    var  zjBanAd:ZjBannerAdListener=object :ZjBannerAdListener{
        override fun onZjAdError(error: ZjAdError?) {
            Logger.i("************ ","onZjAdError1  $error")
        }

        override fun onZjAdShow() {
            Logger.i("************  ","onZjAdShow 1")
        }

        override fun onZjAdClosed() {
            Logger.i("************   ","onZjAdClosed1")
        }

        override fun onZjAdClicked() {
            Logger.i("************  ","onZjAdClicked1")
        }

        override fun onSdkAdLoaded(view: View?) {
            Logger.i("************ ","onSdkAdLoaded1  $view")
        }

    }
}
