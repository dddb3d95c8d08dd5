/*
 * Turns a list of BookType sections into a RecyclerView of titled blocks, each holding its own
 * nested RecyclerView or grid of that section's books. getItemViewType maps each section's tplid
 * to a view type, and the mapping depends on the isMore flag. onCreateViewHolder then inflates a
 * holder class for that type, and onBindViewHolder picks a deal method by the holder's class; that
 * method sets the layout manager, the nested adapter and the click wiring. Every click goes to the
 * shared OnRecyclerViewIndexTypeClick with the section position plus two integers, and the section
 * at AdShowIndex also loads a native express ad whose callbacks come back to this adapter.
 */
package com.valretro.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.bean.BookType
import com.valretro.app.inf.OnRecyclerViewIndexTypeClick
import com.valretro.app.other.GlideRoundedCornersTransform
import com.valretro.app.other.GridThreeDecoration
import com.valretro.app.ui.view.MyGridView
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.zj.zjsdk.ad.ZjAdError
import com.zj.zjsdk.ad.ZjBannerAd
import com.zj.zjsdk.ad.ZjBannerAdListener
import com.zj.zjsdk.ad.ZjNativeExpressAd
import com.zj.zjsdk.ad.ZjNativeExpressAdListener

/**
 * context is force-unwrapped in every bind, so it must be non-null while rows are bound; list may
 * be null, which gives zero rows; hotType is read only by dealRecommend.
 */
class CityAdapter(private var context: Activity?, private var list: MutableList<BookType>?, private var onRecyclerViewIndexTypeClick: OnRecyclerViewIndexTypeClick,
                        private var hotType: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ZjNativeExpressAdListener {
    /**
     * These integer view types are returned by getItemViewType and read by onCreateViewHolder; the
     * holder made for each does not follow the constant's name, e.g. TYPE_RECOMMEND inflates an
     * OtherOneViewHolder and TYPE_HIGH_SCORE an OtherTwoViewHolder.
     */
    companion object {
        const val TYPE_RECOMMEND = 0
        const val TYPE_HIGH_SCORE = 1
        const val TYPE_OTHER = 2
        const val TYPE_THREE = 3
        const val TYPE_FOUR = 4

        /**
         * 纵向列表显示数据
         */
        class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * lineBt is the "更多" footer button shown when isMore is true, line is the divider
             * shown in its place otherwise, and adLayout is the container that receives the native
             * ad on the AdShowIndex row.
             */
            val tvName: TextView
            val rv: RecyclerView
            val more: TextView
            val lineBt: TextView
            val line: View
            val adLayout: FrameLayout

            init {
                tvName = itemView.findViewById(R.id.item_tv_name)
                rv = itemView.findViewById(R.id.itemCityRecommend_rv)
                more = itemView.findViewById(R.id.itemCityRecommend_tv_more)
                lineBt = itemView.findViewById(com.btys.app.R.id.tv_hint)
                line = itemView.findViewById(com.btys.app.R.id.v_line)
                adLayout = itemView.findViewById(R.id.ad_layout)
            }
        }

        /**
         * 一排4个显示数据
         */
        class OtherThreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView
            val rv: RecyclerView
            val more: TextView
            val lineBt: TextView
            val line: View
            val adLayout: FrameLayout

            init {
                tvName = itemView.findViewById(R.id.item_tv_name)
                rv = itemView.findViewById(R.id.itemCityRecommend_rv)
                more = itemView.findViewById(R.id.itemCityRecommend_tv_more)
                lineBt = itemView.findViewById(com.btys.app.R.id.tv_hint)
                line = itemView.findViewById(com.btys.app.R.id.v_line)
                adLayout = itemView.findViewById(R.id.ad_layout)
            }
        }

        /**
         * 一排两个显示数据
         */
        class OtherTwoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * This holder has only a title, a nested list and a more link, so its bind sets no
             * footer, divider or ad.
             */
            val tvName: TextView
            val rv: RecyclerView
            val more: TextView

            init {
                tvName = itemView.findViewById(R.id.item_tv_name)
                rv = itemView.findViewById(R.id.itemCityRecommend_rv)
                more = itemView.findViewById(R.id.itemCityRecommend_tv_more)
            }
        }

        class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView
            val rv: RecyclerView

            init {
                tvName = itemView.findViewById(R.id.item_tv_name)
                rv = itemView.findViewById(R.id.itemCityRecommend_rv)
            }
        }

        /**
         * 一排三个显示数据
         */
        class OtherOneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView
            val rv: RecyclerView
            val more: TextView
            val lineBt: TextView
            val line: View
            val adLayout: FrameLayout

            init {
                tvName = itemView.findViewById(R.id.item_tv_name)
                rv = itemView.findViewById(R.id.itemCityRecommend_rv)
                more = itemView.findViewById(R.id.itemCityRecommend_tv_more)
                lineBt = itemView.findViewById(com.btys.app.R.id.tv_hint)
                line = itemView.findViewById(com.btys.app.R.id.v_line)
                adLayout = itemView.findViewById(R.id.ad_layout)
            }
        }

        class HighScoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * This holder is inflated from item_city_high: view is the clickable block for the
             * featured first book, and gr is the grid that shows the remaining books.
             */
            val tvName: TextView
            val view: View
            val tvState: TextView
            val tvBookName: TextView
            val tvScore: TextView
            val tvText: TextView
            val ivIcon: ImageView
            val rv: RecyclerView
            val more: TextView
            val gr: MyGridView

            init {
                tvName = itemView.findViewById(R.id.itemCityScore_tv_name)
                view = itemView.findViewById(R.id.itemCityRecommend_include)
                tvBookName = itemView.findViewById(R.id.itemCityScore_tv_bookName)
                tvScore = itemView.findViewById(R.id.itemCityScore_tv_score)
                tvText = itemView.findViewById(R.id.itemCityScore_tv_text)
                ivIcon = itemView.findViewById(R.id.itemCityScore_iv_icon)
                rv = itemView.findViewById(R.id.itemCityScore_rv)
                gr = itemView.findViewById(R.id.gr_layout)
                tvState = itemView.findViewById(com.btys.app.R.id.tv_state)
                more = itemView.findViewById(R.id.itemCityRecommend_tv_more)
            }
        }
    }

    /**
     * Whichever of dealTwoRecommend or dealRecommend binds first creates this decoration and adds
     * it to the nested RecyclerView it is binding at that moment. Once the field is non-null,
     * neither method adds it to any other nested list.
     */
    private var recommendItemDecoration: RecyclerView.ItemDecoration? = null

    //广告1
    private var objAd: ZjNativeExpressAd? = null
    private var objAd2: ZjBannerAd? = null

    var zjBanAd: ZjBannerAdListener = object : ZjBannerAdListener {
        override fun onZjAdLoaded() {
        }

        override fun onZjAdShow() {
        }

        override fun onZjAdClicked() {
        }

        override fun onZjAdClosed() {
        }

        override fun onZjAdError(error: ZjAdError?) {
        }
    }

    var mType: Int =0

    /**
     * 是否是更多WewView的展示
     */
    private var isMore = true

    /**
     * This is the single section position whose bind loads a native ad; the default 1 is the
     * second section. Only dealOther, dealThreeRecommend and lineThreeImg check it, and a list
     * with fewer than AdShowIndex + 1 sections shows no ad.
     */
    var AdShowIndex = 1


    /**
     * The list!! here holds because getItemCount returns 0 for a null list. Worked cases: with
     * isMore true, tplid 5 gives TYPE_HIGH_SCORE and tplid 4 gives TYPE_THREE; with isMore false,
     * tplid 3 gives TYPE_HIGH_SCORE and tplid 1 or 2 gives TYPE_THREE; any unmatched tplid falls
     * to TYPE_OTHER.
     */
    override fun getItemViewType(position: Int): Int {
        val type = list!![position].tplid
        return if (isMore) {
            when (type) {
                1, 3 -> TYPE_RECOMMEND
                5 -> TYPE_HIGH_SCORE
                4 -> TYPE_THREE
                else -> TYPE_OTHER
            }
        } else {
            when (type) {
                1, 2 -> TYPE_THREE
                3 -> TYPE_HIGH_SCORE
                4 -> TYPE_RECOMMEND
                else -> TYPE_OTHER
            }
        }
    }

    /**
     * This does not notify the adapter, so only view types and binds computed after the call see
     * the new mode; set it before setList or refresh afterwards.
     */
    fun setMoreState(isMore: Boolean) {
        this.isMore = isMore
    }

    /**
     * Every type inflates item_city_recommend except TYPE_FOUR, which is the only type that builds
     * a HighScoreViewHolder from item_city_high.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_RECOMMEND -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                OtherOneViewHolder(view)
            }
            TYPE_HIGH_SCORE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                OtherTwoViewHolder(view)
            }
            TYPE_OTHER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                OtherViewHolder(view)
            }
            TYPE_THREE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                OtherThreeViewHolder(view)
            }
            TYPE_FOUR -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_city_high, parent, false)
                HighScoreViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_city_recommend, parent, false)
                return OtherViewHolder(view)
            }
        }
    }


    /**
     * The holder's class, not the view type, picks the bind method. The final cast holds because
     * OtherViewHolder is the one holder class onCreateViewHolder makes that is not matched above.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RecommendViewHolder -> {
                dealRecommend(holder, position)
            }
            is OtherOneViewHolder -> {
                lineThreeImg(holder, position)
            }
            is OtherTwoViewHolder -> {
                dealTwoRecommend(holder, position)
            }
            is OtherThreeViewHolder -> {
                dealThreeRecommend(holder, position)
            }
            is HighScoreViewHolder -> {
                dealHighScore(holder, position)
            }
            else -> {
                dealOther(holder as OtherViewHolder, position)
            }
        }
    }

    /**
     * This binds a vertical nested list; the header more link and the footer button both send
     * click(position, 0, 1).
     */
    private fun dealOther(holder: OtherViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        holder.more.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 1) }
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        holder.rv.layoutManager = manager
        QUtils.setBottomMargin(holder.rv, 20f)
        holder.rv.adapter = InsideOtherAdapter(context!!, list!![position].books, position, onRecyclerViewIndexTypeClick)

        if (isMore) {
            holder.lineBt.text = "更多" + list!![position].name
            holder.lineBt.background = QUtils.getGradientDrawable(context!!, 21, R.color.color_f9)
            holder.lineBt.setOnClickListener {
                onRecyclerViewIndexTypeClick.click(position, 0, 1)
            }
            holder.lineBt.visibility = View.VISIBLE
            holder.line.visibility = View.GONE
        } else {
            holder.lineBt.visibility = View.GONE
            holder.line.visibility = View.VISIBLE
        }

        // Each bind of this row builds a fresh ad object into this holder's container and
        // overwrites objAd, so scrolling the row back into view loads the ad again.
        if (position == AdShowIndex) {
            // The adapter itself is passed as the listener, so the ad's lifecycle lands in the
            // logging callbacks at the end of this class.
            objAd = ZjNativeExpressAd(context!!, "YOUR_ZJ_AD_ID", this, holder.adLayout)
            objAd!!.loadAd()
            holder.adLayout.visibility = View.VISIBLE
        } else {
            holder.adLayout.visibility = View.GONE

        }
    }

    /**
     * This binds a four-column grid; the side padding is 16 converted from dp to pixels through
     * QUtils.dip2px, and the footer, divider and ad follow the same rules as dealOther.
     */
    private fun dealThreeRecommend(holder: OtherThreeViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        FontUtils.setTextBold(holder.tvName)
        val manager = GridLayoutManager(context, 4)
        holder.rv.layoutManager = manager
        holder.rv.setPadding(QUtils.dip2px(context!!, 16f), 0, QUtils.dip2px(context!!, 16f), 0)
        if (isMore) {
            holder.lineBt.text = "更多" + list!![position].name
            holder.lineBt.background = QUtils.getGradientDrawable(context!!, 21, R.color.color_f9)
            holder.lineBt.setOnClickListener {
                onRecyclerViewIndexTypeClick.click(position, 0, 1)
            }
            holder.lineBt.visibility = View.VISIBLE
            holder.line.visibility = View.GONE
        } else {
            holder.lineBt.visibility = View.GONE
            holder.line.visibility = View.VISIBLE
        }
        holder.more.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 1) }
        QUtils.setBottomMargin(holder.rv, 15f)
        holder.rv.adapter = CityModuleThreeAdapter(context!!, list!![position].books, position, onRecyclerViewIndexTypeClick)

        if (position == AdShowIndex) {
            objAd = ZjNativeExpressAd(context!!, "YOUR_ZJ_AD_ID", this, holder.adLayout)
            objAd!!.loadAd()
            holder.adLayout.visibility = View.VISIBLE
        } else {
            holder.adLayout.visibility = View.GONE

        }
    }

    /**
     * This binds a two-column grid, and the books are reordered before they are handed to
     * CityModuleTwoAdapter.
     */
    private fun dealTwoRecommend(holder: OtherTwoViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        FontUtils.setTextBold(holder.tvName)
        val manager = GridLayoutManager(context, 2)
        holder.rv.layoutManager = manager
        if (recommendItemDecoration == null) {
            recommendItemDecoration = GridThreeDecoration(QUtils.dip2px(context!!, 5f), QUtils.dip2px(context!!, 5f), false)
            holder.rv.addItemDecoration(recommendItemDecoration!!)
        }
        val mBooks = list!![position].books
        val lists: MutableList<Book> = ArrayList()
        val line1: MutableList<Book> = ArrayList()
        val line2: MutableList<Book> = ArrayList()
        // Interleave the first and second halves so the two-column grid reads top to bottom per column
        var half = mBooks!!.size / 2
        // For an odd count the first half takes the extra book. With 5 books, half is 3, line1 is
        // b0,b1,b2 and line2 is b3,b4, so the grid rows become b0 b3 / b1 b4 / b2. mBooks!! throws
        // if books is null, and an empty list gives an empty grid.
        if (mBooks.size % 2 == 1) {
            half++
        }
        for (i in 0 until half) {
            line1.add(mBooks[i])
        }
        for (i in half until mBooks.size) {
            line2.add(mBooks[i])
        }
        for (i in 0 until half) {
            lists.add(line1[i])
            // line2 can be one shorter than line1, so the last row of an odd-sized section holds
            // only the line1 book.
            if (i < line2.size) {
                lists.add(line2[i])
            }
        }
        holder.more.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 1) }
        QUtils.setBottomMargin(holder.rv, 20f)
        // The adapter receives both the reordered display list and the original order in mBooks.
        holder.rv.adapter = CityModuleTwoAdapter(context!!, lists, mBooks, position, onRecyclerViewIndexTypeClick)
    }

    private fun dealRecommend(holder: RecommendViewHolder, position: Int) {
        // With hotType 1 the title is hidden and the nested list's margins are zeroed; otherwise
        // the section name is shown in bold.
        if (hotType == 1) {
            holder.tvName.visibility = View.GONE
            // This cast requires the nested RecyclerView to sit in a ConstraintLayout, or it
            // throws ClassCastException.
            val layoutParams = holder.rv.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
        } else {
            holder.tvName.text = list!![position].name
            FontUtils.setTextBold(holder.tvName)
        }
        val manager = GridLayoutManager(context, 3)
        holder.rv.layoutManager = manager
        if (recommendItemDecoration == null) {
            recommendItemDecoration = GridThreeDecoration(QUtils.dip2px(context!!, 5f), QUtils.dip2px(context!!, 5f), false)
            holder.rv.addItemDecoration(recommendItemDecoration!!)
        }
        QUtils.setTopMargin(holder.rv, 20f)
        holder.rv.adapter = InsideRecommendAdapter(context!!, list!![position].books!!, 1, position, onRecyclerViewIndexTypeClick)
    }

    /**
     * This binds the three-column grid used for TYPE_RECOMMEND rows, with the same footer, divider
     * and ad handling as dealOther.
     */
    private fun lineThreeImg(holder: OtherOneViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        val manager = GridLayoutManager(context, 3)
        holder.rv.layoutManager = manager
        holder.more.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 1) }
        QUtils.setBottomMargin(holder.rv, 15f)
        holder.rv.adapter = RecommendModuleFourAdapter(context!!, list!![position].books, position, onRecyclerViewIndexTypeClick)
        if (isMore) {
            holder.lineBt.text = "更多" + list!![position].name
            holder.lineBt.background = QUtils.getGradientDrawable(context!!, 21, R.color.color_f9)
            holder.lineBt.setOnClickListener {
                onRecyclerViewIndexTypeClick.click(position, 0, 1)
            }
            holder.lineBt.visibility = View.VISIBLE
            holder.line.visibility = View.GONE
        } else {
            holder.lineBt.visibility = View.GONE
            holder.line.visibility = View.VISIBLE
        }

        if (position == AdShowIndex) {
            objAd = ZjNativeExpressAd(context!!, "YOUR_ZJ_AD_ID", this, holder.adLayout)
            objAd!!.loadAd()
            holder.adLayout.visibility = View.VISIBLE
        } else {
            holder.adLayout.visibility = View.GONE

        }
    }

    /**
     * The first book fills the featured block and the rest go into a four-column grid; the section
     * must have at least one book, because highScores[0] throws on an empty list.
     */
    private fun dealHighScore(holder: HighScoreViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        val highScores: List<Book> = list!![position].books!!
        val book = highScores[0]
        QUtils.loadImage(holder.ivIcon, book.pic, GlideRoundedCornersTransform(context!!, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        QUtils.setScoreSize(holder.tvScore, book.score)
        holder.tvState.text = book.author + " · " + book.textNum
        holder.tvBookName.text = book.name
        holder.tvText.text = book.text
        // Tapping the featured block sends click(position, 0, 0), while the more link sends
        // click(position, 0, 1).
        holder.view.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 0) }
        holder.gr.numColumns = 4
        val size = list!![position].books!!.size
        val adapter = BookShowAdapter(context!!, list!![position].books!!.subList(1, list!![position].books!!.size))
        holder.gr.adapter = adapter
        // The grid starts at the second book, so i + 1 converts a grid index back to a books
        // index: tapping the first cell sends click(position, 1, 3).
        holder.gr.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ -> onRecyclerViewIndexTypeClick.click(position, i + 1, 3) }
        holder.more.setOnClickListener { onRecyclerViewIndexTypeClick.click(position, 0, 1) }
    }

    /**
     * A null list yields no rows, which also keeps getItemViewType's list!! from being reached.
     */
    override fun getItemCount(): Int {
        return if (list != null) list!!.size else 0
    }

    /**
     * This swaps the list reference and redraws every row; the isMore mapping in force at that
     * moment decides the view types.
     */
    fun setList(list: MutableList<BookType>?) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * This empties the current list object in place, which may be the caller's own list; it does
     * not notify, so the RecyclerView is not told of the change here.
     */
    fun clearData() {
        if (list != null) {
            list!!.clear()
        }
    }

    /**
     * These ZjNativeExpressAdListener callbacks for the section ads only write to Logger and
     * change no adapter state.
     */
    override fun onZjAdLoaded() {
        Logger.i("************  ", "onZjAdLoaded  ")
    }

    override fun onZjAdShow() {
        Logger.i("************  ", "onZjAdShow ")
    }

    override fun onZjAdClicked() {
        Logger.i("************  ", "onZjAdClicked")
    }

    override fun onZjAdError(error: ZjAdError?) {
        Logger.i("************ ", "onZjAdError  " + error)

    }

    override fun onZjAdClosed() {
        Logger.i("************   ", "onZjAdClosed")
    }


}
