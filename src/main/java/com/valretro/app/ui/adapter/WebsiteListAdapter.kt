/*
 * Binds SourceBean entries to website_item rows in a RecyclerView, in one of two display modes
 * chosen by setShowType. Each row shows the first character of the name, the zname text and a
 * "来源：" label, plus a five-star row that is rebuilt on every bind from item.star. setShowUrl
 * stores the type that mode 2 highlights. setList appends or replaces entries and refreshes the
 * whole list, but setShowType and setShowUrl do not notify, so their effect appears only on the
 * next bind.
 */
package com.valretro.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valretro.app.R
import com.valretro.app.bean.SourceBean
import com.valretro.app.inf.OnRecyclerViewClickListener
import com.valretro.app.utils.QUtils
import kotlin.random.Random

class WebsiteListAdapter(private val context: Context, var list: MutableList<SourceBean>?, private var onRecyclerViewClickListener: OnRecyclerViewClickListener
) : RecyclerView.Adapter<WebsiteListAdapter.Companion.ViewHolder>() {
    private var show_type = 0
    private var show_id = ""
    private var show_name = ""

    /**
     * Circle background colours for mode 1. A random index is drawn on each bind, so the same row
     * can change colour when it is rebound.
     */
    private val arrBgColor = intArrayOf(
        R.color.color_website_1,
        R.color.color_website_2,
        R.color.color_website_3,
        R.color.color_website_4,
        R.color.color_website_5,
        R.color.color_website_6,
        R.color.color_website_7
    )
    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootlayout = itemView.findViewById<ConstraintLayout>(R.id.root_layout)
            val big_web  = itemView.findViewById<TextView>(R.id.big_website)
            val chapter = itemView.findViewById<TextView>(R.id.newest_chapter)
            val source = itemView.findViewById<TextView>(R.id.item_source)
            val score = itemView.findViewById<LinearLayout>(R.id.score_layout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v : View = LayoutInflater.from(context).inflate(R.layout.website_item,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Relies on list being non-null whenever rows are bound, since getItemCount reports zero
        // rows for a null list.
        val item = list!![position]
        if(show_type==1){
            holder.big_web.text = item.name.subSequence(0,1)
            holder.source.text = "来源："+item.name
            holder.chapter.text = item.zname
            holder.rootlayout.background = QUtils.getGradientDrawable(context, 10, R.color.white)
            val random = Random.nextInt(6)
            holder.big_web.background = QUtils.getGradientDrawable(context, 40, arrBgColor[random])
        }else if(show_type==2){
            if(item.name!=""&&item.name!=null&&item.name.isNotEmpty()){
                holder.big_web.text = item.name.subSequence(0,1)
            }
            holder.chapter.text = item.zname
            holder.source.text = "来源："+item.name

            // In mode 2 the row whose type equals the stored show_id gets the theme colour and
            // loses its click listener, so it cannot be picked again. Every other row gets a grey
            // badge and reports its adapter position to the click listener.
            if(item.type==show_id) {
                holder.rootlayout.setOnClickListener(null)
                holder.big_web.background = QUtils.getGradientDrawable(context, 40, R.color.theme_color)
                holder.chapter.setTextColor(context.getColor(R.color.theme_color))
            }else{
                holder.big_web.background = QUtils.getGradientDrawable(context, 40, R.color.color_d0)
                holder.chapter.setTextColor(context.getColor(R.color.black))
                holder.rootlayout.setOnClickListener( View.OnClickListener {
                    onRecyclerViewClickListener.click(position)
                })
            }

        }
        val score_params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        score_params.setMargins(10, 0, 0, 0)

        // Holders are recycled, so the previous star views must be removed, or each bind would
        // append five more.
        holder.score.removeAllViews()
        for (i in 0 until 5) {
            val view = TextView(context)
            view.width = 25
            view.height = 25
            view.layoutParams = score_params

            // star is the count of filled stars: a star of 3 gives three whole_star views followed
            // by two star_no_click. Values of 5 or more fill all five, and values of 0 or less
            // fill none.
            if (item.star > i) {
                view.setBackgroundResource( R.mipmap.whole_star)
            } else {
                view.setBackgroundResource( R.mipmap.star_no_click)
            }
            holder.score.addView(view)
        }
    }
    override fun getItemCount(): Int {
        return list?.size?:0
    }

    // index == -1 appends; otherwise the first entry with the same type is replaced
    fun setList(data: SourceBean, index: Int=-1) {
        if(list==null) list = mutableListOf()
        if(index!=-1){
            // If index is not -1 but no entry shares data.type, the list is left unchanged and no
            // refresh happens.
            for (i in 0 until list!!.size){
                if(list!![i].type==data.type){
                    list!![i] = data
                    notifyDataSetChanged()
                    return
                }
            }
        }else {
            list!!.add(data)
            notifyDataSetChanged()
        }

    }

    fun setShowType(type: Int) {
        this.show_type = type
    }

    fun setShowUrl(type: String, name: String) {
        this.show_id = type
        this.show_name = name
    }
}
